/*
 * Backs an audio list with parallel name and subtitle lists and inflates each row from row_audio.
 * Rows show the title and subtitle through lookups that subclasses can override. A tap on the
 * download control arrives at the item click listener with that control as the view, so the
 * listener can tell a download tap from a row tap.
 */
package b.g.d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavio.tariq_bayan_collection.R;

import java.util.ArrayList;

/**
 * Audio rows: a name, a subtitle and a download control; the row at currentIndex is marked as
 * playing. A tap on the download control reaches the list's item click listener with the control
 * as the clicked view.
 */
public class SurahAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> urls;
    public ArrayList<String> names;
    public ArrayList<String> subtitles;
    /**
     * Row to highlight as playing. A value outside 0 to count-1 highlights no row.
     */
    public int currentIndex;

    public SurahAdapter(Context context, ArrayList<String> urls, ArrayList<String> names, ArrayList<String> subtitles, int currentIndex) {
        this.context = context;
        this.urls = urls;
        this.names = names;
        this.subtitles = subtitles;
        this.currentIndex = currentIndex;
    }

    @Override
    public int getCount() {
        // The count follows names only, so subtitles must be at least as long. Subclasses that
        // leave names null must override this.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's title string rather than a model object, so getItemAtPosition gives
        // callers text.
        return getTitle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * These title and subtitle lookups are the hooks that subclasses override to draw rows from
     * their own data instead of these lists.
     */
    public String getTitle(int position) {
        return names.get(position);
    }

    public String getSubtitle(int position) {
        return subtitles.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_audio, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(getTitle(position));
        ((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(getSubtitle(position));
        // Both branches set a background because a recycled view keeps the previous row's color.
        // Setting only the playing color would leave stale highlights.
        convertView.setBackgroundResource(position == currentIndex ? R.color.playing : android.R.color.transparent);
        // A new listener is set on every bind, so the captured position matches the row that the
        // recycled view now shows.
        convertView.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AdapterView<?>) parent).performItemClick(view, position, getItemId(position));
            }
        });
        return convertView;
    }
}
