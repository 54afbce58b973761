package com.evtavio.ringtones;

import android.widget.ListView;

import com.evtavio.tariq_bayan_collection.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): runs the launcher screen in Robolectric, the host, against the
 * stub content server, and prints what the screen shows.
 */
public class Start extends ScreenTest {

    @Test
    public void start() throws Exception {
        SelectBayansActivity launcher = Robolectric.buildActivity(SelectBayansActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null);
        System.out.println("== " + launcher.getString(R.string.app_name) + ": " + launcher.titleView.getText() + " ==");
        for (String row : rows(list)) {
            System.out.println("  " + row);
        }
    }
}
