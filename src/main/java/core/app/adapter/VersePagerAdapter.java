/*
 * Pages through Verse objects. For each page it creates a fresh ImageView, adds it to the pager
 * and loads the verse's image url into it with Picasso. instantiateItem returns the view itself as
 * the page key, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package core.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.model.Verse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per verse, its image loaded from the verse's url.
 */
public class VersePagerAdapter extends PagerAdapter {
    public Context context;
    public ArrayList<Verse> verses;

    public VersePagerAdapter(Context context, ArrayList<Verse> verses) {
        this.context = context;
        this.verses = verses;
    }

    @Override
    public int getCount() {
        return verses.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No view recycling: every instantiated page gets a new ImageView.
        ImageView page = new ImageView(context);
        // Loading is asynchronous. The page is added at once and shows the image when Picasso
        // delivers it.
        Picasso.get().load(verses.get(position).url).into(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
