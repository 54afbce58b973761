/*
 * Covers the translations list, which loads its entries from the server, filters them with a
 * search box and stars favourites in the same stored JSON as the reciter list. It also covers My
 * Favourites, which lists the reciters starred on the reciter screen, removes one with the star
 * and plays the rest. These tests reuse the RecitersTest helpers star, stored, opened and playing.
 * MyFevoritesActivity.favorites is static, so the favourites test sets it to null before it
 * starts.
 */
package com.evtavio.ringtones;

import static com.evtavio.ringtones.RecitersTest.opened;
import static com.evtavio.ringtones.RecitersTest.playing;
import static com.evtavio.ringtones.RecitersTest.star;
import static com.evtavio.ringtones.RecitersTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.app.model.reciters.Reciter;
import com.evtavio.tariq_bayan_collection.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The translations list and My Favourites.
 */
public class TranslationsFavouritesTest extends ScreenTest {

    @Test
    public void offlineTheBundledTranslationsAreShown() {
        goOffline();
        SelectTranslationsActivity screen = Robolectric.buildActivity(SelectTranslationsActivity.class).setup().get();
        // Offline, the bundled pair of translations is shown.
        assertEquals(Arrays.asList("English translation", "Urdu translation"), rows(screen.listView));
    }

    @Test
    public void translationsComeFromTheServerAreSearchedStarredAndOpened() throws Exception {
        SelectTranslationsActivity screen = Robolectric.buildActivity(SelectTranslationsActivity.class).setup().get();
        // The server answer carries the same two names, so the wait ends as soon as both rows are
        // drawn.
        idleUntil(() -> rows(screen.listView).equals(Arrays.asList("English translation", "Urdu translation")));
        assertEquals(Arrays.asList("English translation", "Urdu translation"), rows(screen.listView));

        // Upper-case input still matches, leaving only the Urdu row.
        screen.searchInput.setText("URDU");
        assertEquals(Arrays.asList("Urdu translation"), rows(screen.listView));
        star(screen.listView, 0);
        // The toast text keeps the app's own spelling "Fevorites".
        assertEquals("Urdu translation Successfully Added to Fevorites", ShadowToast.getTextOfLatestToast());
        Reciter saved = stored(screen).get(0);
        // The favourite keeps id t2, a single surah number "1" and its base URL on the stub
        // server.
        assertEquals(Arrays.asList("t2", "1", server.address + "/media/translation/urdu"), Arrays.asList(saved.id, saved.surahNumbers, saved.baseUrl));

        screen.listView.performItemClick(screen.listView, 0, 0);
        QiratActivity player = opened(screen, "Urdu translation");
        // Surah number 1 under the base URL gives one stream, 001.mp3.
        assertEquals(Arrays.asList(server.address + "/media/translation/urdu/001.mp3"), player.urls);
    }

    @Test
    public void favouritesStarredOnTheReciterScreenAreListedRemovedAndPlayed() throws Exception {
        // Clears the static favourites so the first screen starts with none.
        MyFevoritesActivity.favorites = null;
        MyFevoritesActivity none = Robolectric.buildActivity(MyFevoritesActivity.class).setup().get();
        assertEquals("My Favourite Reciter", none.titleView.getText().toString());
        // With no favourites, the empty view is shown.
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());

        SelectRecitersListActivity reciters = RecitersTest.reciters();
        star(reciters.listView, 0);
        // Rows 0 and 2 are Alafasy and Ghamdi, which My Favourites then lists in that order.
        star(reciters.listView, 2);
        MyFevoritesActivity screen = Robolectric.buildActivity(MyFevoritesActivity.class).setup().get();
        assertEquals(Arrays.asList("Mishary Rashid Alafasy", "Saad Al-Ghamdi"), rows(screen.listView));
        assertEquals(View.GONE, screen.emptyView.getVisibility());
        // laidOut waits until the list is drawn with every row before the ads layout's height is
        // checked.
        laidOut(screen.listView);
        assertTrue(screen.findViewById(R.id.ly_adds).getHeight() > 0);

        // The star on this screen removes the favourite, with a different toast from the reciter
        // screen's.
        star(screen.listView, 0);
        assertEquals("Mishary Rashid Alafasy has been removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Saad Al-Ghamdi"), rows(screen.listView));
        // The stored array keeps only Ghamdi, whose id is 3.
        assertEquals("3", stored(screen).get(0).id);
        assertEquals(1, stored(screen).size());

        screen.listView.performItemClick(screen.listView, 0, 0);
        QiratActivity player = opened(screen, "Saad Al-Ghamdi");
        player.surahList.performItemClick(player.surahList, 0, 0);
        // Ghamdi's first surah streams from its base URL as 001.mp3.
        playing(server.address + "/media/quran/ghamdi/001.mp3");
    }
}
