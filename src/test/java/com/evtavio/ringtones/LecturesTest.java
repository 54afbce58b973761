/*
 * Drives SelectBayansActivity and PlayBayanActivity under Robolectric against the test server. The
 * lecture list loads from bayan_api.json and is cached for offline starts. A chosen lecture opens
 * a player titled with its name that lists its parts and streams the tapped one. Bad or failed
 * answers must close the loading dialog and leave nothing cached.
 */
package com.evtavio.ringtones;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

/**
 * Listen Lectures, from the lecture list to PlayBayanActivity.
 */
public class LecturesTest extends ScreenTest {

    @Test
    public void serverLecturesAreCachedAndTheChosenOnePlays() throws Exception {
        SelectBayansActivity screen = Robolectric.buildActivity(SelectBayansActivity.class).setup().get();
        // The list adapter appears only once the request answers, so the test waits for it before
        // reading rows.
        idleUntil(() -> screen.listView.getAdapter() != null);
        List<String> lectures = asList("Lecture on Patience", "Lecture on Gratitude");
        assertEquals(lectures, rows(screen.listView));
        laidOut(screen.listView);

        // Position 1 picks the second lecture. The intent this starts is replayed into a new
        // player activity.
        screen.listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        PlayBayanActivity player = Robolectric.buildActivity(PlayBayanActivity.class, intent).setup().get();
        assertEquals("Lecture on Gratitude", player.titleView.getText().toString());
        assertEquals(asList("Gratitude, part 1", "Gratitude, part 2"), rows(player.naatList));
        // Tapping row 1, not its download control, must stream that part's media url from the
        // server.
        NaatTest.play(() -> NaatTest.tap(player, 1, false), server.address + "/media/bayan/gratitude-2.mp3");

        // With the network gone, a fresh list screen must rebuild the same rows from what the
        // first load cached.
        goOffline();
        ListView cached = Robolectric.buildActivity(SelectBayansActivity.class).setup().get().listView;
        assertEquals(lectures, rows(cached));
    }

    @Test
    public void offlineWithNothingCachedShowsAnEmptyList() {
        goOffline();
        assertEquals(Collections.emptyList(), rows(Robolectric.buildActivity(SelectBayansActivity.class).setup().get().listView));
    }

    @Test
    public void aBadOrFailedAnswerEndsLoadingAndIsNotCached() throws Exception {
        // An HTML body in place of JSON must end loading without filling the list or being stored.
        serve("bayan_api.json", "<html>busy</html>");
        SelectBayansActivity bad = answered(() -> Robolectric.buildActivity(SelectBayansActivity.class).setup().get());
        assertFalse(bad.progressDialog.isShowing());
        server.stop();
        // Nothing was cached, so this start shows "Loading..." until the request fails.
        SelectBayansActivity failed = answered(() -> Robolectric.buildActivity(SelectBayansActivity.class).setup().get());
        assertFalse(failed.progressDialog.isShowing());
        // With the server stopped and no cache, the failure leaves an empty list and a closed
        // dialog.
        assertEquals(Collections.emptyList(), rows(failed.listView));
    }
}
