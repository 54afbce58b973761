/*
 * Starts the launcher against the stub server, waits for the lecture list and checks its title and
 * rows. It then clicks each drawer row in turn and checks the class of the activity each click
 * started. The screens array is listed in the drawer's row order, so row i must open screens[i].
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evtavio.app.AppController;
import com.evtavio.tariq_bayan_collection.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The launcher opens on the lectures, and its drawer opens every list screen.
 */
public class StartTest extends ScreenTest {

    @Test
    public void launcherShowsLecturesAndDrawerOpensEveryListScreen() throws Exception {
        // The manifest makes AppController the application, which answered relies on for its
        // request queue.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        SelectBayansActivity launcher = Robolectric.buildActivity(SelectBayansActivity.class).setup().get();
        ListView lectures = launcher.findViewById(R.id.listview);
        idleUntil(() -> lectures.getAdapter() != null);
        assertEquals("Listen Lectures", launcher.titleView.getText().toString());
        assertEquals(Arrays.asList("Lecture on Patience", "Lecture on Gratitude"), rows(lectures));

        ListView drawer = launcher.findViewById(R.id.drawer_list);
        Class<?>[] screens = {SelectBayansActivity.class, SelectNaatKhuwanActivity.class, SelectRecitersListActivity.class,
                SelectTranslationsActivity.class, MyFevoritesActivity.class, SelectQuranActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Passes the drawn row at position i, for the six positions 0 to 5.
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
