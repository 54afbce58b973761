/*
 * Exercises the reciter list and its player. The list first shows the bundled entries and then the
 * server's, a search box filters it without regard to case or leading spaces, and the star button
 * adds or removes a favourite stored as JSON in the OfflineDataList preference. A row click starts
 * QiratActivity; opened follows that intent, and playing waits on the static
 * QiratActivity.mediaPlayer, which every surah play in these tests uses. The last test downloads a
 * surah to external storage, compares its bytes with the stub server file and plays it again
 * offline.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.app.model.reciters.Reciter;
import com.evtavio.tariq_bayan_collection.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The reciter list (asset, server, search, star), QiratActivity's playback and the
 * surah download.
 */
public class RecitersTest extends ScreenTest {
    /**
     * The names in the stub server's reciter answer, in list order; the bundled list has only the
     * first two, so seeing the third shows the server answer has replaced it.
     */
    static final List<String> SERVER = Arrays.asList("Mishary Rashid Alafasy", "Abdul Rahman Al-Sudais", "Saad Al-Ghamdi");

    static SelectRecitersListActivity reciters() throws InterruptedException {
        SelectRecitersListActivity screen = Robolectric.buildActivity(SelectRecitersListActivity.class).setup().get();
        // Polls until the server list has replaced the bundled one, failing the assertion below if
        // ten seconds pass first.
        idleUntil(() -> rows(screen.listView).equals(SERVER));
        assertEquals(SERVER, rows(screen.listView));
        return screen;
    }

    static void star(ListView list, int row) {
        // getView with no view to reuse builds a fresh row bound to the item now at that position,
        // so after a search it acts on the filtered row.
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_fevorite).performClick();
    }

    static boolean starOn(ListView list, int row) {
        ImageView star = list.getAdapter().getView(row, null, list).findViewById(R.id.iv_fevorite);
        // The star counts as on only when its drawable was created from the platform
        // btn_star_big_on resource.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == android.R.drawable.btn_star_big_on;
    }

    static List<Reciter> stored(ParentActivity screen) {
        // Parses the stored favourites JSON as a Reciter array; the list returned has a fixed
        // size.
        return Arrays.asList(new Gson().fromJson(screen.getPreference("OfflineDataList"), Reciter[].class));
    }

    /** Opens the QiratActivity the screen started. */
    static QiratActivity opened(ParentActivity screen, String title) {
        // Takes the intent the list screen started and checks that it carries the clicked
        // reciter's title.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(title, intent.getStringExtra("title"));
        return Robolectric.buildActivity(QiratActivity.class, intent).setup().get();
    }

    /** Waits until the shared player plays the given data source. */
    static void playing(String source) throws InterruptedException {
        // Waits for the static player to exist, to be playing and to be using the expected source;
        // ScreenTest gives every source a 5000 ms duration, so the shadow player can prepare and
        // start.
        idleUntil(() -> QiratActivity.mediaPlayer != null && QiratActivity.mediaPlayer.isPlaying()
                && shadowOf(QiratActivity.mediaPlayer).getDataSource().equals(DataSource.toDataSource(source)));
        assertTrue(source, QiratActivity.mediaPlayer.isPlaying());
        // The source doubles as the failure message, so a mismatch names the surah expected.
        assertEquals(source, DataSource.toDataSource(source), shadowOf(QiratActivity.mediaPlayer).getDataSource());
    }

    @Test
    public void offlineTheBundledListIsShown() {
        goOffline();
        // Offline, only the bundled entries appear, under the Listen Quran title.
        SelectRecitersListActivity screen = Robolectric.buildActivity(SelectRecitersListActivity.class).setup().get();
        assertEquals("Listen Quran", screen.titleView.getText().toString());
        assertEquals(Arrays.asList("Mishary Rashid Alafasy", "Abdul Rahman Al-Sudais"), rows(screen.listView));
    }

    @Test
    public void aBadServerAnswerKeepsTheListSearchAndCache() throws Exception {
        serve("quran_reciters_api.json", "<html>busy</html>");
        // answered waits until the HTML answer has been handled before the list is read.
        SelectRecitersListActivity screen = answered(() -> Robolectric.buildActivity(SelectRecitersListActivity.class).setup().get());
        List<String> bundled = Arrays.asList("Mishary Rashid Alafasy", "Abdul Rahman Al-Sudais");
        assertEquals(bundled, rows(screen.listView));
        // Lower-case "sudais" still matches the capitalised name.
        screen.searchEditText.setText("sudais");
        assertEquals(Arrays.asList("Abdul Rahman Al-Sudais"), rows(screen.listView));
        // A fresh start again shows only the bundled two, so the HTML answer was not kept as the
        // list.
        assertEquals(bundled, rows(Robolectric.buildActivity(SelectRecitersListActivity.class).setup().get().listView));
    }

    @Test
    public void serverListIsSearchedAndTheStarAddsThenRemovesAFavourite() throws Exception {
        SelectRecitersListActivity screen = reciters();
        // Leading spaces and mixed case still find the one matching reciter.
        screen.searchEditText.setText("  sUDAis");
        assertEquals(Arrays.asList("Abdul Rahman Al-Sudais"), rows(screen.listView));

        // The star acts on the filtered row, and the stored copy carries what the player reads.
        star(screen.listView, 0);
        assertEquals("Abdul Rahman Al-Sudais Successfully Added to Favorites", ShadowToast.getTextOfLatestToast());
        Reciter saved = stored(screen).get(0);
        // The stored favourite keeps id 2, the surah numbers as the comma-separated text "1,36"
        // and a base URL on the stub server.
        assertEquals(Arrays.asList("2", "1,36", server.address + "/media/quran/sudais"), Arrays.asList(saved.id, saved.surahNumbers, saved.baseUrl));
        assertTrue(starOn(screen.listView, 0));

        // With the search cleared, Sudais is back at row 1, so the second star click hits the same
        // favourite.
        screen.searchEditText.setText("");
        assertEquals(SERVER, rows(screen.listView));
        star(screen.listView, 1);
        assertEquals("Abdul Rahman Al-Sudais Successfully Removed from Favorites", ShadowToast.getTextOfLatestToast());
        // Removing the only favourite leaves an empty stored array.
        assertTrue(stored(screen).isEmpty());
        assertFalse(starOn(screen.listView, 1));
    }

    @Test
    public void aReciterOpensWithItsSurahsWhichStreamAndAdvance() throws Exception {
        SelectRecitersListActivity screen = reciters();
        screen.listView.performItemClick(screen.listView, 0, 0);
        QiratActivity player = opened(screen, "Mishary Rashid Alafasy");
        assertEquals("Mishary Rashid Alafasy", player.titleView.getText().toString());
        // The list shows the Arabic surah names, while subtitles holds the English ones in the
        // same order.
        assertEquals(Arrays.asList("Al-Fatihah", "Al-Baqarah", "An-Nas"), rows(player.surahList));
        assertEquals(Arrays.asList("The Opening", "The Cow", "Mankind"), player.subtitles);
        // Each file is the surah number padded to three digits plus .mp3: surah 1 gives 001.mp3
        // and An-Nas, surah 114, gives 114.mp3.
        String base = server.address + "/media/quran/alafasy/";

        player.surahList.performItemClick(player.surahList, 0, 0);
        playing(base + "001.mp3");
        // Calls the seek bar's listener directly with fromUser true to seek to 2000 ms; the check
        // allows 100 ms because the fake clock keeps moving.
        shadowOf(QiratActivity.seekBar).getOnSeekBarChangeListener().onProgressChanged(QiratActivity.seekBar, 2000, true);
        idleUntil(() -> QiratActivity.mediaPlayer.getCurrentPosition() >= 2000);
        assertEquals(2000, QiratActivity.mediaPlayer.getCurrentPosition(), 100);
        player.findViewById(R.id.surahmediabarplaypause).performClick();
        assertFalse(QiratActivity.mediaPlayer.isPlaying());
        // Back from the background, play goes on with the paused surah.
        shadowOf(QiratActivity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
        player.findViewById(R.id.surahmediabarplaypause).performClick();
        assertTrue(QiratActivity.mediaPlayer.isPlaying());
        player.findViewById(R.id.imageview_share).performClick();
        // The share button on the player opens the app's store listing.
        assertEquals("market://details?id=com.evtavio.tariq_bayan_collection", shadowOf(player).getNextStartedActivity().getDataString());

        // Previous on the first surah stays on it; Next and the end of a surah move on, wrapping.
        player.previousButton.performClick();
        playing(base + "001.mp3");
        player.nextButton.performClick();
        playing(base + "002.mp3");
        assertEquals("Al-Baqarah", player.surahText.getText().toString());
        // Finishing the second surah starts the third, 114.mp3.
        shadowOf(QiratActivity.mediaPlayer).invokeCompletionListener();
        playing(base + "114.mp3");
        // Finishing the last surah wraps to the first, index 0.
        shadowOf(QiratActivity.mediaPlayer).invokeCompletionListener();
        playing(base + "001.mp3");
        assertEquals(0, player.currentIndex);
    }

    @Test
    public void aSurahIsDownloadedToStorageAndPlayed() throws Exception {
        // Storage permissions are granted so the download is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectRecitersListActivity screen = reciters();
        // Row 1 is Sudais, whose surahs are 1 and 36, so surah row 1 is 036.
        screen.listView.performItemClick(screen.listView, 1, 1);
        QiratActivity player = opened(screen, "Abdul Rahman Al-Sudais");
        ListView list = player.surahList;

        list.getAdapter().getView(1, null, list).findViewById(R.id.download).performClick();
        // External storage is not mounted yet, so the download stops with this toast.
        assertEquals("Storage not found.", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = server.address + "/media/quran/sudais/036.mp3";
        // The expected name drops every h, t, colon, slash, plus, comma and dot from the URL, then
        // adds .mp3, so the tail "036.mp3" becomes "036mp3.mp3".
        File saved = new File(Environment.getExternalStorageDirectory(), "BayanCollection/" + url.replaceAll("[htt://+/,.]", "") + ".mp3");
        list.getAdapter().getView(1, null, list).findViewById(R.id.download).performClick();
        // Waits for the file to be written and for playback of it to start.
        idleUntil(() -> saved.exists() && QiratActivity.mediaPlayer.isPlaying());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/quran/sudais/036.mp3").toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(QiratActivity.mediaPlayer.isPlaying());
        // The player remembers the path of the file it saved.
        assertEquals(saved.getAbsolutePath(), player.downloadedPath);

        // A download that fails closes its dialog and plays nothing, not the last file.
        server.stop();
        // Keeps the current player so that a failed download can be shown to create no new one.
        MediaPlayer before = QiratActivity.mediaPlayer;
        list.getAdapter().getView(0, null, list).findViewById(R.id.download).performClick();
        idleUntil(() -> !player.downloadDialog.isShowing());
        assertFalse(player.downloadDialog.isShowing());
        assertSame(before, QiratActivity.mediaPlayer);
        // Clears earlier toasts so the next assertion sees only the offline message.
        ShadowToast.reset();

        // Offline, the saved surah still plays from storage; the other one reports no connection.
        goOffline();
        // Surah row 0 was never saved, so offline it reports no connection.
        list.getAdapter().getView(0, null, list).findViewById(R.id.download).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        QiratActivity.mediaPlayer.pause();
        // Surah row 1 was saved, so it plays from storage with no network.
        player.surahList.performItemClick(list, 1, 1);
        assertTrue(QiratActivity.mediaPlayer.isPlaying());
    }
}
