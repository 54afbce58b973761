/*
 * Checks, under Robolectric, the promoted-apps strip on the list and player screens. It covers
 * which app the strip shows given the installed packages and any cached ad list, what a tap on it
 * starts, and that the close control hides it. It also checks that a list from the server changes
 * the shown app once the screen resumes.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.evtavio.tariq_bayan_collection.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The promoted-apps strip (bundled appAds.json: Prayer Times, Qibla Finder; the
 * server's adds Islamic Calendar) on each screen that has it, with the ad code running through the
 * stand-in.
 */
public class AdsStripTest extends ScreenTest {

    /**
     * Registers the package with Robolectric's shadow package manager, so the screen's
     * installed-app check sees it as present.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The app the strip shows, or null when it is hidden. */
    static String strip(Activity screen) {
        View strip = screen.findViewById(R.id.ly_adds);
        // A hidden strip returns null, so tests can assert that the strip is gone with assertNull.
        return strip.getVisibility() == View.VISIBLE ? ((TextView) screen.findViewById(R.id.tv_appName)).getText().toString() : null;
    }

    @Test
    public void naatStripShowsAnAppNotInstalledAndOpensItsStorePage() {
        // With the first bundled app, Prayer Times, installed, the strip falls through to the next
        // app, Qibla Finder.
        install("com.example.prayertimes");
        SelectNaatKhuwanActivity screen = Robolectric.buildActivity(SelectNaatKhuwanActivity.class).setup().get();
        assertEquals("Qibla Finder", strip(screen));

        View strip = screen.findViewById(R.id.ly_adds);
        strip.performClick();
        // The first tap is expected to start the store through a market: uri for the shown
        // package.
        assertEquals("market://details?id=com.example.qiblafinder", shadowOf(screen).getNextStartedActivity().getDataString());
        // After this setup, the same tap is expected to open the https store page with hl=en
        // instead of the market: uri.
        ReadQuranTest.onlyBrowserInstalled();
        strip.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.qiblafinder&hl=en",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // The close control hides the strip, so strip() then returns null.
        screen.findViewById(R.id.img_close).performClick();
        assertNull(strip(screen));
    }

    @Test
    public void naatStripHidesOnceItsOnlyAppIsInstalled() {
        // Seeds the preference store under appAdsData with a list holding only Prayer Times, so
        // installing that app leaves nothing to show. commit() writes synchronously before the
        // activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0).edit()
                .putString("appAdsData", "{\"ads\":[{\"appName\":\"Prayer Times\",\"packageName\":\"com.example.prayertimes\"}]}").commit();
        ActivityController<SelectNaatKhuwanActivity> screen = Robolectric.buildActivity(SelectNaatKhuwanActivity.class).setup();
        assertEquals("Prayer Times", strip(screen.get()));
        install("com.example.prayertimes");
        // Pausing and resuming the same activity must re-check installed packages. The strip hides
        // without the screen being rebuilt.
        screen.pause().resume();
        assertNull(strip(screen.get()));
    }

    @Test
    public void stripOnTheOtherListScreensAndTheNaatPlayerSkipsInstalledApps() {
        install("com.example.prayertimes");
        // Prayer Times is installed, so each of these screens should show Qibla Finder. The class
        // name labels any failing assertion.
        Class<?>[] screens = {SelectRecitersListActivity.class, SelectTranslationsActivity.class, MyFevoritesActivity.class};
        for (Class<?> type : screens) {
            Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
            assertEquals(type.getSimpleName(), "Qibla Finder", strip(screen));
        }
        SelectNaatKhuwanActivity naats = Robolectric.buildActivity(SelectNaatKhuwanActivity.class).setup().get();
        // Opening the first naat collection starts PlayNaatActivity, whose strip must follow the
        // same skip rule.
        naats.listView.performItemClick(null, 0, 0);
        assertEquals("Qibla Finder", strip(ReadQuranTest.next(naats, PlayNaatActivity.class).get()));
    }

    @Test
    public void qiratReplacesTheListFromTheServer() throws Exception {
        install("com.example.prayertimes");
        // With both bundled apps installed, the strip on the qirat player starts hidden.
        install("com.example.qiblafinder");
        SelectRecitersListActivity reciters = Robolectric.buildActivity(SelectRecitersListActivity.class).setup().get();
        reciters.listView.performItemClick(reciters.listView.getAdapter().getView(0, null, reciters.listView), 0, 0);
        ActivityController<QiratActivity> qirat = ReadQuranTest.next(reciters, QiratActivity.class);
        assertNull(strip(qirat.get()));

        // Waits until the server's ad list, which adds Islamic Calendar, has been written to the
        // appAdsData preference. The screen is then paused and resumed so that it shows the new
        // app.
        idleUntil(() -> qirat.get().getPreference("appAdsData").contains("Islamic Calendar"));
        qirat.pause().resume();
        assertEquals("Islamic Calendar", strip(qirat.get()));
    }
}
