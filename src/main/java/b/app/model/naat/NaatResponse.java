package b.app.model.naat;

import java.util.ArrayList;

/**
 * The body of naats_api.json.
 */
public class NaatResponse {
    public ArrayList<Naat> naats;
}
