/*
 * Drives the read-Quran flow through Robolectric activities against the stub server that
 * ScreenTest starts. The surah list loads, a surah click starts the para list, and a para click
 * starts the page pager; each hop follows the intent the previous screen started, using next.
 * Other tests cover the cached surah answer when offline, a stopped server, a non-JSON answer, a
 * page screen with no verses, and the rate and share buttons. ParentActivity.verses is static, so
 * pagesOpenWithNoVersesLoaded clears it before it starts.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evtavio.tariq_bayan_collection.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * Read Quran, from the surah list through the para list to the pages.
 */
public class ReadQuranTest extends ScreenTest {

    /** The screen the activity started, built from the intent it sent. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Robolectric removes the intent from the shadow's queue of started activities, so a
        // second call returns the intent started after it, not this one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the wrong class name before building anything, so a click that opened a
        // different screen shows up here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the same intent keeps its extras, so the new screen sees what the app
        // passed, such as the chosen para; setup takes it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Nothing handles market: any more; a browser handles https:. */
    static void onlyBrowserInstalled() {
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the market: launch fails while the https: launch resolves
        // to the component registered below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches only ACTION_VIEW intents in the default category whose data uses the
        // https scheme.
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    static SelectQuranActivity surahList() throws Exception {
        SelectQuranActivity screen = Robolectric.buildActivity(SelectQuranActivity.class).setup().get();
        // The adapter is set only after the server answer arrives, so the looper runs until it
        // exists; idleUntil stops waiting after ten seconds.
        idleUntil(() -> screen.listView.getAdapter() != null);
        return screen;
    }

    @Test
    public void paraOpensPagesAtItsOffset() throws Exception {
        SelectQuranActivity surahs = surahList();
        // rows reads each row's first TextView; the stub data has a single surah entry.
        assertEquals(Collections.singletonList("The Holy Quran"), rows(surahs.listView));

        // The view argument is null, so the click carries only the position.
        surahs.listView.performItemClick(null, 0, 0);
        ReadQuranActivity paras = next(surahs, ReadQuranActivity.class).get();
        ListView paraList = paras.findViewById(R.id.gridView1);
        // One row for each of the 30 paras.
        assertEquals(30, paraList.getAdapter().getCount());
        // The first para's label is compared as escaped Unicode text.
        assertEquals("\u0627\u0644\u0645", rows(paraList).get(0));

        // para 6: offset 6 of 30 pages -> item 24, which holds page 6 (the pages run last to first)
        paraList.performItemClick(null, 5, 5);
        DetailActivity pages = next(paras, DetailActivity.class).get();
        ViewPager pager = pages.findViewById(R.id.reviewpager);
        assertEquals(30, pager.getAdapter().getCount());
        assertEquals(24, pager.getCurrentItem());
        assertTrue(ParentActivity.verses.get(24).url.endsWith("/media/pages/page6.png"));
        // Forward raises the item by one, from 24 to 25; with the pages in reverse order, item 25
        // holds page 5.
        pages.findViewById(R.id.imageViewForward).performClick();
        assertEquals(25, pager.getCurrentItem());
        pages.findViewById(R.id.imageViewPrevious).performClick();
        // Two steps back from 25 land on 23.
        pages.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals(23, pager.getCurrentItem());

        pages.findViewById(R.id.imageShare).performClick();
        // The share button starts a chooser, and the intent to share travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(pages).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void surahsComeFromTheCacheOffline() throws Exception {
        // The first start loads from the server and stores the answer.
        surahList();
        server.stop();
        // With the server stopped and no active network, the second start can only show the stored
        // answer.
        goOffline();
        SelectQuranActivity offline = Robolectric.buildActivity(SelectQuranActivity.class).setup().get();
        assertEquals(Collections.singletonList("The Holy Quran"), rows(offline.findViewById(R.id.listview)));
    }

    @Test
    public void loadingEndsWhenTheServerFails() throws Exception {
        // Stopping the server before any start leaves nothing cached to fall back on.
        server.stop();
        SelectQuranActivity screen = Robolectric.buildActivity(SelectQuranActivity.class).setup().get();
        // "Loading..." (nothing cached) goes away with the error
        idleUntil(() -> !screen.progressDialog.isShowing());
        assertFalse(screen.progressDialog.isShowing());
        // No adapter means the failed request produced no list.
        assertNull(screen.listView.getAdapter());
    }

    @Test
    public void aBadServerAnswerIsNotCached() throws Exception {
        // The server now answers with HTML, which cannot be parsed as the expected JSON.
        serve("read_quran_api.json", "<html>busy</html>");
        // answered runs the looper until every queued Volley request has finished, so the bad
        // answer has been handled before the second start.
        answered(() -> Robolectric.buildActivity(SelectQuranActivity.class).setup().get());
        // The next start finds nothing cached to parse and shows no list.
        SelectQuranActivity next = answered(() -> Robolectric.buildActivity(SelectQuranActivity.class).setup().get());
        // The stored response preference holds no text, so the HTML was not saved.
        assertEquals("", next.getPreference("read_quran_response"));
        assertNull(next.listView.getAdapter());
    }

    @Test
    public void pagesOpenWithNoVersesLoaded() {
        ParentActivity.verses = null;
        // Opens the page screen directly at index 0 with "main" as the from extra, without coming
        // through the para list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("index", 0).putExtra("from", "main");
        DetailActivity pages = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Pressing forward with no verses must not crash, and the pager still has no adapter.
        pages.findViewById(R.id.imageViewForward).performClick();
        assertNull(pages.reviewPager.getAdapter());
    }

    @Test
    public void rateOpensTheStoreElseTheWebPageAndShareSendsTheLink() throws Exception {
        ReadQuranActivity screen = Robolectric.buildActivity(ReadQuranActivity.class).setup().get();
        String id = screen.getPackageName();

        screen.findViewById(R.id.imageViewRating).performClick();
        // Activity checking is off by default, so the market: intent is recorded as started even
        // though nothing handles it.
        assertEquals("market://details?id=" + id, shadowOf(screen).getNextStartedActivity().getDataString());
        // From here on the market: launch throws, and the screen falls back to the https store
        // page.
        onlyBrowserInstalled();
        screen.findViewById(R.id.imageViewRating).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id=" + id));

        // Checking is turned off again so the plain-text share intent is recorded instead of
        // throwing when nothing resolves it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        screen.findViewById(R.id.imageViewShare).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + id));
    }
}
