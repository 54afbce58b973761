package b.app.model.bayan;

import b.app.model.naat.Naat;

/**
 * A lecture, shaped as a naat collection: a name and its recordings.
 */
public class Bayan extends Naat {
}
