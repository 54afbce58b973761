/*
 * Binds Surah objects to single-line system rows and sets each row's text from the surah's name
 * field, not from the object's toString.
 */
package app.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.model.quran.Surah;

import java.util.ArrayList;

/**
 * One row per surah, showing its name.
 */
public class SurahAdapter extends ArrayAdapter<Surah> {

    public SurahAdapter(Context context, ArrayList<Surah> surahs) {
        super(context, android.R.layout.simple_list_item_1, surahs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the simple_list_item_1 row, which is a TextView, so
        // the cast holds.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
