package b.app.model.naat;

import app.naat.model.audio.NaatItem;

import java.util.ArrayList;

/**
 * A naat collection: its name and its recordings.
 */
public class Naat {
    public String name;
    public ArrayList<NaatItem> items;
}
