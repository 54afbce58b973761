package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evtavio.app.AppController;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.FileServer;

/**
 * The host's part of every screen test: the stub content server, Picasso's provider (Robolectric
 * creates no providers) and media info for every data source.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    public FileServer server;

    @Before
    public void startHost() throws Exception {
        server = new FileServer(new File("stubs/server/data"));
        System.setProperty("app.server", server.address);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.evtavio.tariq_bayan_collection.com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void stopHost() {
        System.clearProperty("app.server");
        server.stop();
    }

    /** From now on the server has only the named file, with this body. */
    public void serve(String name, String body) throws IOException {
        File folder = Files.createTempDirectory("data").toFile();
        Files.write(new File(folder, name).toPath(), body.getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = new FileServer(folder);
        System.setProperty("app.server", server.address);
    }

    /** Runs the action, then the main looper until every request it sent has been answered. */
    public static <T> T answered(Callable<T> action) throws Exception {
        AtomicInteger open = new AtomicInteger();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.decrementAndGet();
            }
        });
        T result = action.call();
        idleUntil(() -> open.get() == 0);
        return result;
    }

    /** Runs the main looper, moving the fake clock on, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Draws the screen and checks that the list has room and shows each of its rows. */
    public static void laidOut(ListView list) throws InterruptedException {
        idleUntil(() -> list.getHeight() > 0 && list.getChildCount() == list.getAdapter().getCount());
        assertTrue(list.getHeight() > 0);
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
    }

    /** The text of each row's first TextView, as the list shows it. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(firstText(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    public static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
