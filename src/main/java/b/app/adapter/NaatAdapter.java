/*
 * Binds Naat collections, or subclasses such as Bayan, to single-line system rows and sets each
 * row's text from the collection's name.
 */
package b.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import b.app.model.naat.Naat;

import java.util.ArrayList;

/**
 * One row per collection, showing its name.
 */
public class NaatAdapter extends ArrayAdapter<Naat> {

    public NaatAdapter(Context context, ArrayList<? extends Naat> naats) {
        // The items are copied into a new ArrayList<Naat> so that a list of a subclass fits the
        // adapter's type. Later changes to the caller's list do not reach the rows.
        super(context, android.R.layout.simple_list_item_1, new ArrayList<Naat>(naats));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
