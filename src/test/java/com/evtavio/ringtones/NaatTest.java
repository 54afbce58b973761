package com.evtavio.ringtones;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evtavio.tariq_bayan_collection.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The naat list, streaming through PlayNaatActivity, and downloads.
 */
public class NaatTest extends ScreenTest {

    @Test
    public void offlineListComesFromTheAsset() {
        goOffline();
        SelectNaatKhuwanActivity screen = Robolectric.buildActivity(SelectNaatKhuwanActivity.class).setup().get();
        assertEquals(asList("Naats of Madinah"), rows(screen.listView));
    }

    @Test
    public void tapStreamsAndThePlayerControlsMoveThroughTheList() throws Exception {
        PlayNaatActivity player = open();
        String media = server.address + "/media/naat/madinah-";
        assertEquals(asList("Madinah naat 1", "Madinah naat 2"), rows(player.naatList));
        play(() -> tap(player, 0, false), media + "1.mp3");
        assertEquals("0:5", PlayNaatActivity.totalTimeView.getText().toString());

        PlayNaatActivity.playPauseButton.performClick();
        assertEquals(false, PlayNaatActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, shadowOf(PlayNaatActivity.playPauseButton.getBackground()).getCreatedFromResId());
        PlayNaatActivity.playPauseButton.performClick();
        assertEquals(R.drawable.pause, shadowOf(PlayNaatActivity.playPauseButton.getBackground()).getCreatedFromResId());
        shadowOf(PlayNaatActivity.seekBar).getOnSeekBarChangeListener().onProgressChanged(PlayNaatActivity.seekBar, 2000, true);
        idleUntil(() -> true); // the player completes the seek on the looper
        assertEquals(2000, PlayNaatActivity.mediaPlayer.getCurrentPosition());
        // Back from the background, play goes on from where the item was (a player in the wrong
        // state for a call fails as on a device).
        shadowOf(PlayNaatActivity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
        PlayNaatActivity.playPauseButton.performClick();
        assertTrue(PlayNaatActivity.mediaPlayer.isPlaying());
        assertEquals(2000, PlayNaatActivity.mediaPlayer.getCurrentPosition());

        play(() -> player.nextButton.performClick(), media + "2.mp3");
        // The end of the last item plays the first one.
        play(() -> shadowOf(PlayNaatActivity.mediaPlayer).invokeCompletionListener(), media + "1.mp3");
        // Previous on the first item stays on it, never at -1.
        play(() -> {
            player.previousButton.performClick();
            assertEquals(0, player.currentIndex);
        }, media + "1.mp3");
    }

    @Test
    public void downloadSavesTheFileAndPlaysIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        PlayNaatActivity player = open();
        tap(player, 0, true);
        idleUntil(() -> "Storage not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Storage not found.", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        play(() -> tap(player, 0, true), null);
        File[] saved = new File(Environment.getExternalStorageDirectory(), player.getString(R.string.folder_name)).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/naat/madinah-1.mp3").toPath()), Files.readAllBytes(saved[0].toPath()));

        // A download that fails closes its dialog, says so and plays nothing, not the last file.
        server.stop();
        MediaPlayer before = PlayNaatActivity.mediaPlayer;
        tap(player, 1, true);
        idleUntil(() -> !player.downloadDialog.isShowing());
        assertFalse(player.downloadDialog.isShowing());
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertSame(before, PlayNaatActivity.mediaPlayer);
        ShadowToast.reset();

        // Offline, the saved item still plays, and an unsaved one is not downloaded.
        goOffline();
        play(() -> tap(player, 0, false), null);
        tap(player, 1, true);
        idleUntil(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the first naat collection of the server's list in PlayNaatActivity. */
    PlayNaatActivity open() throws Exception {
        SelectNaatKhuwanActivity screen = Robolectric.buildActivity(SelectNaatKhuwanActivity.class).setup().get();
        idleUntil(() -> screen.listView.getAdapter().getCount() == 2);
        assertEquals(asList("Naats of Madinah", "Hamd and Naat"), rows(screen.listView));
        screen.listView.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(PlayNaatActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Taps row i of the player's list, or the row's download control. */
    static void tap(PlayNaatActivity player, int i, boolean download) {
        View row = player.naatList.getAdapter().getView(i, null, player.naatList);
        if (download) {
            row.findViewById(R.id.download).performClick();
        } else {
            player.naatList.performItemClick(row, i, i);
        }
    }

    /**
     * Runs the action and waits until a new player plays the url (any source when null), sooner
     * than the playing 5 s item could end by itself and move on.
     */
    static void play(Runnable action, String url) throws InterruptedException {
        MediaPlayer before = PlayNaatActivity.mediaPlayer;
        long start = SystemClock.uptimeMillis();
        action.run();
        idleUntil(() -> playing(before, url));
        assertTrue(playing(before, url) && SystemClock.uptimeMillis() - start < 5000);
    }

    static boolean playing(MediaPlayer before, String url) {
        MediaPlayer p = PlayNaatActivity.mediaPlayer;
        try {
            return p != before && p != null && (url == null || toDataSource(url).equals(shadowOf(p).getDataSource())) && p.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
