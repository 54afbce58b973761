package com.evtavio.ringtones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.model.Verse;
import com.evtavio.tariq_bayan_collection.R;

import java.util.ArrayList;

/**
 * Base of every screen: the drawer layout with the toolbar title and the content frame, the
 * preference store, toasts, the network check, the ad unit ids and the pages being read.
 */
public class ParentActivity extends AppCompatActivity {

    /**
     * The list screens the drawer opens, in the order of R.array.drawer_items.
     */
    public static final Class<?>[] SCREENS = {SelectBayansActivity.class, SelectNaatKhuwanActivity.class,
            SelectRecitersListActivity.class, SelectTranslationsActivity.class, MyFevoritesActivity.class,
            SelectQuranActivity.class};

    /**
     * Holds the pages ReadQuranActivity builds for the chosen surah, for DetailActivity to show.
     */
    public static ArrayList<Verse> verses;

    public static String interstitialAdId;
    public static String bannerAdId;

    public TextView titleView;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        interstitialAdId = getString(R.string.admob_interstial);
        bannerAdId = getString(R.string.admob_banner);
    }

    /**
     * Sets the drawer layout as the activity's content, so the screen can inflate its own layout
     * into R.id.content_frame, and binds the title view and the drawer menu.
     */
    public static boolean attachBaseLayout(final Activity activity) {
        activity.setContentView(R.layout.activity_parent);
        final DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_launcher);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        ListView drawerList = activity.findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawer(GravityCompat.START);
                activity.startActivity(new Intent(activity, SCREENS[position]));
            }
        });
        ((ParentActivity) activity).titleView = activity.findViewById(R.id.title_text);
        return true;
    }

    /**
     * Returns "" for a key that was never saved.
     */
    public String getPreference(String key) {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(key, "");
    }

    public void savePreference(String key, String value) {
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void showToast(String message, String length) {
        Toast.makeText(this, message, "long".equals(length) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
