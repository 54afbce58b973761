/*
 * Shows an array of para name strings, one simple list row per string, using each string's own
 * text.
 */
package b.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One row per para name.
 */
public class VerseAdapter extends ArrayAdapter<String> {

    public VerseAdapter(Context context, String[] verses) {
        super(context, android.R.layout.simple_list_item_1, verses);
    }
}
