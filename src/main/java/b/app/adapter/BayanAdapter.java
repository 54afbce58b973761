package b.app.adapter;

import android.content.Context;

import b.app.model.bayan.Bayan;

import java.util.ArrayList;

/**
 * One row per lecture, showing its name.
 */
public class BayanAdapter extends NaatAdapter {

    public BayanAdapter(Context context, ArrayList<Bayan> bayans) {
        super(context, bayans);
    }
}
