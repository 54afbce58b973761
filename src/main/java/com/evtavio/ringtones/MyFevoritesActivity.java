/*
 * Lists the user's favourite reciters, which are stored as a JSON array under the
 * "OfflineDataList" preference. A tap on a row either removes that reciter or opens QiratActivity.
 * The static favorites list is copied into SelectRecitersListActivity.filteredReciters, and that
 * copy is what the click handler indexes, so the two must stay in the same order. On every resume,
 * loadAdsData fills the static SelectNaatKhuwanActivity.appAds from the "appAdsData" preference,
 * seeding it from the asset appAds.json the first time, and showRandomAd promotes one entry whose
 * package is not installed. Interstitial and banner ads are also set up once in onCreate.
 */
package com.evtavio.ringtones;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.evtavio.tariq_bayan_collection.R;

import com.app.adapter.ReciterAdapter;
import com.app.model.ads.AdItem;
import com.app.model.ads.AdList;
import com.app.model.reciters.Reciter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyFevoritesActivity extends ParentActivity {

    public ListView listView;
    public TextView emptyView;
    public ReciterAdapter adapter;
    public ImageView closeImage;
    public RelativeLayout adsLayout;

    /**
     * Static, so it keeps the last loaded list across instances; when the preference is empty,
     * onCreate leaves it as it was.
     */
    public static ArrayList<Reciter> favorites;

    /**
     * Uses a local ad that loads only when the inherited interstitialAdId is non-empty; the
     * listener shows it as soon as it reports loaded.
     */
    public void setupInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
        if (interstitialAdId != null && !interstitialAdId.isEmpty()) {
            interstitialAd.setAdUnitId(interstitialAdId);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
        }
    }

    /**
     * Fills the ad strip from the shared appAds list. With more than one entry it picks one at
     * random. If that app is installed, the entry is removed and the method calls itself again.
     * For example, with three ads and an installed app at index 1, that entry goes, two remain,
     * and a new pick is made. With a single entry, the ad is shown unless that app is installed,
     * in which case the entry is removed and the strip hidden. With no entries, the strip is
     * hidden.
     */
    public void showRandomAd() {
        ImageView imageView = findViewById(R.id.img_icon);
        TextView tvName = findViewById(R.id.tv_appName);

        ImageView image_close = findViewById(R.id.img_close);
        final RelativeLayout adsLayout = findViewById(R.id.ly_adds);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adsLayout.setVisibility(View.GONE);
            }
        });

        // appAds must already be set before this runs; loadAdsData sets it each time just before
        // calling here.
        int size = SelectNaatKhuwanActivity.appAds.ads.size();
        if (size > 1) {

            Random random = new Random();
            int j = random.nextInt(size);
            if (isAppInstalled(SelectNaatKhuwanActivity.appAds.ads.get(j).packageName)) {
                adsLayout.setVisibility(View.GONE);
                // Removes from the in-memory list only; the saved preference still holds the
                // entry, so it returns on the next load.
                SelectNaatKhuwanActivity.appAds.ads.remove(j);
                showRandomAd();

            } else {
                adsLayout.setVisibility(View.VISIBLE);
                final AdItem adItem = SelectNaatKhuwanActivity.appAds.ads.get(j);
                tvName.setText(adItem.appName);
                RequestCreator creator = Picasso.get().load(adItem.iconUrl);

                creator.placeholder(R.drawable.ic_android_black_24dp);
                creator.into(imageView, null);

                adsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A market URI opens the store app. If no activity handles it, the catch
                        // falls back to the web store page, and that second startActivity is not
                        // guarded.
                        Uri uri = Uri.parse("market://details?id=" + adItem.packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + adItem.packageName + "&hl=en"));
                            startActivity(intent);

                        }
                    }
                });
            }
        } else {
            if (SelectNaatKhuwanActivity.appAds.ads.size() > 0) {
                if (isAppInstalled(SelectNaatKhuwanActivity.appAds.ads.get(0).packageName)) {
                    adsLayout.setVisibility(View.GONE);
                    SelectNaatKhuwanActivity.appAds.ads.remove(0);
                } else {
                    adsLayout.setVisibility(View.VISIBLE);

                    final AdItem adItem = SelectNaatKhuwanActivity.appAds.ads.get(0);
                    tvName.setText(adItem.appName);
                    RequestCreator creator = Picasso.get().load(adItem.iconUrl);

                    creator.placeholder(R.drawable.ic_android_black_24dp);
                    creator.into(imageView, null);

                    adsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = Uri.parse("market://details?id=" + adItem.packageName);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + adItem.packageName + "&hl=en"));
                                startActivity(intent);
                            }
                        }
                    });

                }
            } else {
                adsLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is inflated into the parent's content_frame. If any step here throws,
            // including setting titleView, the plain layout becomes the content view instead.
            attachBaseLayout(this);
            ViewGroup myFavoritesView = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_my_fevorites, myFavoritesView, true);
            titleView.setText("My Favourite Reciter");
        } catch (Exception e) {
            setContentView(R.layout.activity_my_fevorites);
        }


        // Ads are set up before the list, and the banner needs the adMobView container from the
        // layout inflated above.
        setupInterstitialAd();
        setupBannerAd();
        listView = findViewById(R.id.listview);
        emptyView = findViewById(R.id.tv_empty);
        listView.setEmptyView(emptyView);


        Gson parser = new Gson();

        String storedFavorites = getPreference("OfflineDataList");

        if (storedFavorites != null && !storedFavorites.isEmpty()) {
            Type listType = new TypeToken<ArrayList<Reciter>>() {
            }.getType();
            favorites = new ArrayList<>();

            favorites = parser.fromJson(storedFavorites, listType);
        }

        // The copy into filteredReciters makes a row's position equal to its index there, which
        // the item click handler relies on.
        if (favorites != null && favorites.size() > 0) {
            SelectRecitersListActivity.filteredReciters = new ArrayList<>();
            SelectRecitersListActivity.filteredReciters.addAll(favorites);
            adapter = new ReciterAdapter(MyFevoritesActivity.this, favorites, favorites);
            listView.setAdapter(adapter);
        }

        closeImage = findViewById(R.id.img_close);
        adsLayout = findViewById(R.id.ly_adds);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adsLayout.setVisibility(View.GONE);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // The branch is chosen by the id of the clicked row view v.
                switch (v.getId()) {
                    case R.id.iv_fevorite:
                        String selectedId = SelectRecitersListActivity.filteredReciters.get(position).id;

                        removeFavorite(selectedId);
                        refreshList();
                        break;
                    default:
                        Intent intent = new Intent(MyFevoritesActivity.this.context, QiratActivity.class);
                        // The position is passed as a string; for example, position 2 becomes "2".
                        intent.putExtra("pos", "" + position);
                        intent.putExtra("title", "" + SelectRecitersListActivity.filteredReciters.get(position).name);
                        MyFevoritesActivity.this.context.startActivity(intent);
                        break;

                }
            }
        });
    }


    /**
     * Reloads the list from the preference instead of using the in-memory copy, then deletes every
     * entry whose id matches. Each match is removed at the same index from favorites and
     * filteredReciters, which assumes both lists share order, and the JSON is saved again after
     * each removal. For example, with ids a, b, c and selectedId "b", index 1 goes and the JSON
     * for a and c is stored. The toast uses the name of the last match and appears only if
     * something was removed.
     */
    public void removeFavorite(String selectedId) {
        Gson parser = new Gson();

        String storedFavorites = getPreference("OfflineDataList");

        if (storedFavorites != null && !storedFavorites.isEmpty()) {
            Type listType = new TypeToken<ArrayList<Reciter>>() {
            }.getType();
            favorites = new ArrayList<>();

            favorites = parser.fromJson(storedFavorites, listType);
        } else {
            favorites = new ArrayList<>();
        }
        boolean favoriteDeleted = false;
        String name = "";
        for (int i = 0; i < favorites.size(); i++) {
            if (selectedId.equals(favorites.get(i).id)) {
                name = favorites.get(i).name;
                favorites.remove(i);
                SelectRecitersListActivity.filteredReciters.remove(i);
                savePreference("OfflineDataList", parser.toJson(favorites));
                favoriteDeleted = true;

            }
        }
        if (favoriteDeleted) {
            showToast(name + " has been removed from favorites", "long");

        }
    }



    /**
     * Returns true as soon as any network reports CONNECTED. A null manager, a null array or any
     * exception gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null)
                    for (int i = 0; i < info.length; i++)
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }

            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Scans every installed application for an exact package name match, skipping null or empty
     * names.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_META_DATA);


        for (int i = 0; i < list.size(); i++) {
            String installedName = list.get(i).packageName;
            if (installedName != null && !installedName.isEmpty() && installedName.equals(packageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    /**
     * Sizes the buffer from available() and reads once, then decodes the bytes as UTF-8. An
     * IOException gives null.
     */
    public String readAssetFile(String fileName) {
        String json = null;
        try {
            InputStream is = getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    public void loadAdsData() {
        Gson parser = new Gson();
        // First run: the preference is empty, so the bundled asset is parsed, saved as the
        // preference and shown. Processing then continues below, which shows an ad a second time.
        if (getPreference("appAdsData").equals("")) {

            String data = readAssetFile("appAds.json");
            SelectNaatKhuwanActivity.appAds = parser.fromJson(data, AdList.class);
            savePreference("appAdsData", data);
            showRandomAd();

        }
        isNetworkAvailable(MyFevoritesActivity.this);

        // Re-parsing on each call restores any entries that showRandomAd removed from the
        // in-memory list.
        SelectNaatKhuwanActivity.appAds = parser.fromJson(getPreference("appAdsData"), AdList.class);
        showRandomAd();
    }

    /**
     * Rebuilds the adapter from favorites after a removal and scrolls back to the row that was
     * first visible before. Any exception is ignored.
     */
    public void refreshList() {
        try {


            int index = listView.getFirstVisiblePosition();
            adapter = new ReciterAdapter(MyFevoritesActivity.this, favorites, favorites);
            listView.setAdapter(adapter);
            listView.setSelection(index);
        } catch (Exception e) {

        }

    }

    /**
     * The banner is added and loaded only when the inherited bannerAdId is non-empty. It is hidden
     * on a failed load and shown on a successful one.
     */
    public void setupBannerAd() {
        RelativeLayout relativeLayout = findViewById(R.id.adMobView);
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);

        if (bannerAdId != null && !bannerAdId.isEmpty()) {

            adView.setAdUnitId(bannerAdId);
            relativeLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);


            //Set the ad listener
            adView.setAdListener(new AdListener() {


                @Override
                public void onAdFailedToLoad(int errorCode) {

                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the ad strip is re-picked each time.
        loadAdsData();
    }

}
