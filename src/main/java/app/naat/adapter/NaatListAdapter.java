/*
 * Feeds one collection's NaatItem list into the audio row adapter by overriding its count, title
 * and subtitle lookups. Each row shows an item's title, with the same collection name as the
 * subtitle.
 */
package app.naat.adapter;

import app.naat.model.audio.NaatItem;
import b.g.d.SurahAdapter;

import com.evtavio.ringtones.PlayNaatActivity;

import java.util.ArrayList;

/**
 * Audio rows for the items of one collection: the item's title under the collection's name.
 */
public class NaatListAdapter extends SurahAdapter {
    public ArrayList<NaatItem> items;
    public String categoryName;

    public NaatListAdapter(PlayNaatActivity activity, ArrayList<NaatItem> items, int currentIndex, String categoryName) {
        // The parent's url, name and subtitle lists stay null. The overrides below replace the
        // parent methods that read names and subtitles, and currentIndex still picks the
        // highlighted row.
        super(activity, null, null, null, currentIndex);
        this.items = items;
        this.categoryName = categoryName;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getTitle(int position) {
        return items.get(position).title;
    }

    @Override
    public String getSubtitle(int position) {
        return categoryName;
    }
}
