/*
 * Lists Reciter objects in row_reciter rows. Each row shows the name and a star whose image
 * depends on whether the reciter's id appears in the favorites list. Favourite status is
 * recomputed on every bind, so changes to favorites appear once the rows are bound again.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.reciters.Reciter;
import com.evtavio.tariq_bayan_collection.R;

import java.util.ArrayList;

/**
 * Reciter rows: the name and a star, filled for favourites. A tap on the star reaches the list's
 * item click listener with the star as the clicked view.
 */
public class ReciterAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<Reciter> reciters;
    /**
     * Favourites are matched by id, not by reference. The list may be null, which marks no reciter
     * as a favourite.
     */
    public ArrayList<Reciter> favorites;

    public ReciterAdapter(Context context, ArrayList<Reciter> reciters, ArrayList<Reciter> favorites) {
        this.context = context;
        this.reciters = reciters;
        this.favorites = favorites;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing. getItem and getView have no such check.
        return reciters == null ? 0 : reciters.size();
    }

    @Override
    public Object getItem(int position) {
        return reciters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scans favorites linearly on each call, so every bound row costs one pass over the list. A
     * favourite with a null id never matches. A reciter with a null id never matches either,
     * because equals(null) is false.
     */
    public boolean isFavorite(Reciter reciter) {
        if (favorites != null) {
            for (Reciter favorite : favorites) {
                if (favorite.id != null && favorite.id.equals(reciter.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_reciter, parent, false);
        }
        Reciter reciter = reciters.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(reciter.name);
        ImageView star = convertView.findViewById(R.id.iv_fevorite);
        // Both images are assigned on every bind, because a recycled row would otherwise keep the
        // star of the reciter it showed before.
        star.setImageResource(isFavorite(reciter) ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        // The listener is rebound each time so the captured position is the row this view now
        // shows. The click listener can compare the clicked view's id with iv_fevorite to tell a
        // star tap from a row tap.
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AdapterView<?>) parent).performItemClick(view, position, getItemId(position));
            }
        });
        return convertView;
    }
}
