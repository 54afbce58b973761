package b.app.model.bayan;

import java.util.ArrayList;

/**
 * The body of bayan_api.json.
 */
public class BayanResponse {
    public ArrayList<Bayan> bayans;
}
