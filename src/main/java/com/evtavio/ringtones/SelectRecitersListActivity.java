/*
 * Lists Quran reciters with a search filter, favorites and promoted-app ads. onCreate seeds the
 * "response" preference from the bundled quran_reciters_api.json when it is empty and parses it
 * into the static reciters and filteredReciters lists. When online it then calls fetchReciters to
 * replace them with the downloaded list. The adapter always shows filteredReciters, which the
 * search box rebuilds from reciters on each text change, and row clicks index into that same list.
 * Favorites are a JSON array of Reciter under "OfflineDataList", reread by toggleFavorite and
 * onRestart. onResume calls loadAds, which fills the shared SelectNaatKhuwanActivity.appAds list
 * and lets showAd pick one app to promote.
 */
package com.evtavio.ringtones;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.adapter.ReciterAdapter;
import com.app.callback.AdsCallback;
import com.app.model.ads.AdItem;
import com.app.model.ads.AdList;
import com.app.model.reciters.Reciter;
import com.app.model.reciters.ReciterList;
import com.app.network.HttpClient;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.evtavio.tariq_bayan_collection.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SelectRecitersListActivity extends ParentActivity {
    public ListView listView;
    /**
     * Full list from the last parsed response. The search filter always starts from this list.
     */
    public static ArrayList<Reciter> reciters;
    /**
     * The list the adapter displays. Row positions from the ListView are indexes into this list,
     * not into reciters.
     */
    public static ArrayList<Reciter> filteredReciters;
    /**
     * Parsed from "OfflineDataList". It is only reassigned when that preference has content, so
     * otherwise it keeps whatever static value it already had, possibly null.
     */
    public static ArrayList<Reciter> favorites;
    public EditText searchEditText;

    /**
     * Length of the raw, untrimmed search text. Names shorter than it are skipped before the
     * substring test.
     */
    public int searchLength = 0;

    public ReciterAdapter adapter;
    public ProgressDialog progressDialog;
    public ImageView closeImage;
    public RelativeLayout adLayout;


    /**
     * Adds item to the stored favorites, or removes the stored entry with the same id, and writes
     * the list back as JSON. For example, stored ids [a, b] with id b saves [a], while id c saves
     * [a, b, c].
     */
    public void toggleFavorite(String id, Reciter item) {
        Gson jsonParser = new Gson();
        // Favorites are reread from storage each time rather than taken from the field, so the
        // saved list is the source of truth.
        String response = getPreference("OfflineDataList");

        if (response == null || response.isEmpty()) {
            favorites = new ArrayList<>();
        } else {

            favorites = new ArrayList<>();
            Type collectionType = new TypeToken<ArrayList<Reciter>>() {
            }.getType();

            favorites = jsonParser.fromJson(response, collectionType);
        }

        boolean found = false;
        int index = 0;
        // The scan does not stop at a match, so if an id occurs twice the last occurrence is the
        // one removed.
        for (int i = 0; i < favorites.size(); i++) {
            if (id.equals(favorites.get(i).id)) {
                found = true;
                index = i;
            }
        }

        if (found) {

            String name = favorites.get(index).name;
            favorites.remove(index);
            savePreference("OfflineDataList",
                    jsonParser.toJson(favorites));

            showToast(name + " Successfully Removed from Favorites", "long");
        } else {

            // On the add path the toast is shown before the save.
            showToast(item.name + " Successfully Added to Favorites", "long");

            favorites.add(item);
            savePreference("OfflineDataList",
                    jsonParser.toJson(favorites));

        }

    }

    /**
     * A response that parses is cached under "response" and the full list replaces the
     * filter. Any search text still in the box is not reapplied. filteredReciters must already
     * exist. Otherwise clear() throws, and the exception is swallowed silently.
     */
    public void fetchReciters() {
        AdsCallback callback = new AdsCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Gson jsonParser = new Gson();

                    ReciterList reciterList = jsonParser.fromJson(response, ReciterList.class);
                    reciters = new ArrayList<>();
                    reciters.addAll(reciterList.reciters);
                    savePreference("response", response);

                    // filteredReciters is refilled in place with the full list. Row clicks read it
                    // by position, so it must match what the new adapter shows.
                    filteredReciters.clear();
                    filteredReciters.addAll(reciters);
                    adapter = new ReciterAdapter(SelectRecitersListActivity.this, filteredReciters, favorites);
                    listView.setAdapter(adapter);
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog
                        .isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
        HttpClient.getInstance().request(this, "https://www.dropbox.com/s/YOUR_FILE_ID/quran_reciters_api.json?dl=1", callback);
    }


    /**
     * Loads an interstitial and shows it as soon as it finishes loading. Nothing is requested when
     * interstitialAdId is null or empty.
     */
    public void loadInterstitial() {

        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());

        String interstitial = interstitialAdId;
        if (interstitial == null || interstitial
                .isEmpty()) {
            return;
        }
        interstitialAd.setAdUnitId(interstitialAdId);
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd
                .loadAd(adRequest);
        // The listener is attached after loadAd. Its isLoaded check makes sure show is only called
        // on a loaded ad.
        interstitialAd
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                });

    }

    /**
     * Picks one entry from the shared SelectNaatKhuwanActivity.appAds list and shows its name and
     * icon in the ly_adds banner. Tapping the banner opens that app's store page.
     */
    public void showAd() {
        ImageView iconImage = findViewById(R.id.img_icon);
        TextView appNameText = findViewById(R.id.tv_appName);
        ImageView cross = findViewById(R.id.img_close);
        final RelativeLayout adLayout = findViewById(R.id.ly_adds);

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLayout.setVisibility(View.GONE);
            }
        });


        // Promoted apps that are already installed are dropped and another one is picked
        if (SelectNaatKhuwanActivity.appAds.ads.size() > 1) {
            // Random index in [0, size). With 3 ads, nextInt(3) yields 0, 1 or 2.
            int rand = new Random().nextInt(SelectNaatKhuwanActivity.appAds.ads.size());

            // An installed app is removed from the shared list itself, so later calls on any
            // screen no longer see it.
            if (isPackageInstalled(SelectNaatKhuwanActivity.appAds.ads.get(rand).packageName)) {
                adLayout.setVisibility(View.GONE);
                SelectNaatKhuwanActivity.appAds.ads.remove(rand);
                // Retries with one fewer entry. When the list is down to one, the next branch
                // handles it without recursing, so this ends.
                showAd();
                return;
            } else {
                adLayout.setVisibility(View.VISIBLE);
            }

            final AdItem adItem = SelectNaatKhuwanActivity.appAds.ads.get(rand);
            appNameText.setText(adItem.appName);


            RequestCreator creator = Picasso.get().load(adItem.iconUrl);
            creator.placeholder(R.drawable.ic_android_black_24dp);
            creator.into(iconImage, null);

            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appPackageName = adItem.packageName;
                    // The market: URI needs a store app to handle it. If none does,
                    // ActivityNotFoundException leads to the web page instead.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName));

                    try {
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri
                                .parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName + "&hl=en"));
                        startActivity(rateIntent);

                    }

                }
            });

        } else if (SelectNaatKhuwanActivity.appAds.ads.size() > 0) {
            // With a single entry left, an installed app is removed and the banner hidden. No
            // other candidate is tried.
            if (isPackageInstalled(SelectNaatKhuwanActivity.appAds.ads.get(0).packageName)) {
                adLayout.setVisibility(View.GONE);
                SelectNaatKhuwanActivity.appAds.ads.remove(0);
                return;
            } else {
                adLayout.setVisibility(View.VISIBLE);
            }
            final AdItem adItem = SelectNaatKhuwanActivity.appAds.ads.get(0);
            appNameText.setText(adItem.appName);
            RequestCreator creator = Picasso.get().load(adItem.iconUrl);

            creator.placeholder(R.drawable.ic_android_black_24dp);
            creator.into(iconImage, null);
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appPackageName = adItem.packageName;
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName));

                    try {
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri
                                .parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName + "&hl=en"));
                        startActivity(rateIntent);

                    }

                }
            });


        } else {
            // An empty ad list hides the banner.
            adLayout.setVisibility(View.GONE);
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If attaching the shared base layout throws, activity_select_reciters becomes the whole
        // content view instead.
        try {
            attachBaseLayout(this);
            ViewGroup content = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_select_reciters, content, true);
        } catch (Exception e) {
            setContentView(R.layout.activity_select_reciters);
        }

        // Both lists must exist before the search listener or fetchReciters callback can touch
        // them.
        filteredReciters = new ArrayList<>();
        reciters = new ArrayList<>();

        listView = findViewById(R.id.listview);
        Gson jsonParser = new Gson();

        // An empty "OfflineDataList" leaves favorites as it was.
        String offlineResponse = getPreference("OfflineDataList");
        if (offlineResponse == null || offlineResponse
                .isEmpty()) {

        } else {

            favorites = new ArrayList<>();
            Type collectionType = new TypeToken<ArrayList<Reciter>>() {
            }.getType();

            favorites = jsonParser.fromJson(offlineResponse, collectionType);
        }


        titleView.setText("Listen Quran");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A clicked row whose view id is iv_fevorite toggles that reciter's favorite. Any
                // other row opens QiratActivity.
                if (view.getId() != R.id.iv_fevorite) {
                    Intent intent = new Intent(context, QiratActivity.class);
                    // The position is sent as a string and refers to filteredReciters. After a
                    // search, 0 means the first match, not the first reciter overall.
                    intent.putExtra("pos", i + "");
                    intent.putExtra("title", filteredReciters.get(i).name + "");
                    context.startActivity(intent);
                } else {
                    String id = filteredReciters.get(i).id;
                    // The stored favorite is a new Reciter carrying only the fields copied here
                    // from the clicked entry.
                    Reciter item = new Reciter();
                    item.id = filteredReciters.get(i).id;
                    item.image = filteredReciters.get(i).image;
                    item.count = filteredReciters.get(i).count;
                    item.name = filteredReciters.get(i).name;
                    item.server = filteredReciters.get(i).server;
                    item.letter = filteredReciters.get(i).letter;
                    item.baseUrl = filteredReciters.get(i).baseUrl;
                    item.surahNumbers = filteredReciters.get(i).surahNumbers;

                    toggleFavorite(id, item);
                    // The list is rebuilt so the adapter sees the updated favorites, keeping the
                    // scroll position.
                    refreshList();

                }


            }
        });
        searchEditText = findViewById(R.id.ed_search);
        // The search filter is only wired up on Honeycomb and later. Below that, typing does not
        // filter the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change rebuilds filteredReciters from the full reciters list, so
                    // deleting text widens the results again.
                    searchLength = searchEditText.getText().length();
                    filteredReciters.clear();
                    for (int i = 0; i < reciters.size(); i++) {
                        if (searchLength <= reciters.get(i).name.length()) {
                            Log.d("ertyyy", reciters.get(i).name.toLowerCase().trim());
                            // Matching is a case-insensitive substring test on trimmed strings.
                            // For example, "sud" matches "Al-Sudais" through "al-sudais".
                            if (reciters.get(i).name.toLowerCase()
                                    .trim()
                                    .contains(searchEditText.getText().toString().toLowerCase().trim())) {
                                filteredReciters.add(reciters.get(i));
                            }
                        }
                    }
                    // A new adapter is set on every keystroke rather than notifying the old one.
                    adapter = new ReciterAdapter(SelectRecitersListActivity.this, filteredReciters, favorites);
                    listView.setAdapter(adapter);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        loadInterstitial();
        // Replaced again below once a response is parsed.
        filteredReciters = new ArrayList<>();
        // A missing preference becomes the text "null" here, which the check treats like empty.
        String response = "" + getPreference("response");
        if (response == null || response
                .isEmpty() || response.equals("null")) {

            // With no cached response, the bundled asset is used and cached so that the parsing
            // below has data, even offline.
            response = readJsonAsset("quran_reciters_api");

            savePreference("response", response);


        }
        // The cached or bundled list is shown immediately. When online, fetchReciters then
        // replaces it with the downloaded one.
        if (isNetworkAvailable()) {


            response = "" + getPreference("response");
            if (response != null && !response.isEmpty() && !response.equals("null")) {

                reciters = new ArrayList<>();
                filteredReciters = new ArrayList<>();

                ReciterList reciterList = jsonParser.fromJson(response, ReciterList.class);
                reciters.addAll(reciterList.reciters);
                filteredReciters.addAll(reciterList.reciters);
                adapter = new ReciterAdapter(SelectRecitersListActivity.this, filteredReciters, favorites);
                listView.setAdapter(adapter);
            } else {
                // The dialog is only shown when nothing cached could be parsed. Both fetchReciters
                // callbacks dismiss it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            fetchReciters();

        } else {

            response = "" + getPreference("response");
            if (response != null
                    && !response.isEmpty() && !response.equals("null")) {


                reciters = new ArrayList<>();
                filteredReciters = new ArrayList<>();
                ReciterList reciterList = jsonParser.fromJson(response, ReciterList.class);
                reciters.addAll(reciterList.reciters);
                filteredReciters.addAll(reciterList.reciters);
                adapter = new ReciterAdapter(SelectRecitersListActivity.this, filteredReciters, favorites);
                listView.setAdapter(adapter);
            }
        }
        // The same img_close and ly_adds views that showAd uses. This listener also hides the
        // banner before any ad is chosen.
        closeImage = findViewById(R.id.img_close);
        adLayout = findViewById(R.id.ly_adds);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLayout.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            Gson jsonParser = new Gson();

            // Favorites are reloaded from storage when the activity comes back to the foreground.
            String offlineResponse = getPreference("OfflineDataList");
            if (offlineResponse == null || offlineResponse
                    .isEmpty()) {


            } else {

                favorites = new ArrayList<>();
                Type collectionType = new TypeToken<ArrayList<Reciter>>() {
                }.getType();

                favorites = jsonParser.fromJson(offlineResponse, collectionType);
            }
            // The filter is reset to the full list. Any text still in the search box is not
            // reapplied until it changes.
            filteredReciters = new ArrayList<>();
            filteredReciters.addAll(reciters);
            // Any exception during the reload is swallowed, and the previous list stays on screen.
            refreshList();
        } catch (Exception e) {

        }

    }

    /**
     * Returns true if any network reports the CONNECTED state. Any exception leaves the result
     * false. onCreate calls the no-argument isNetworkAvailable instead. Only loadAds uses this
     * overload.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean state = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            state = true;
                        }

                    }
                }
            }
        } catch (Exception e) {

        }
        return state;
    }

    /**
     * Linear scan of installed applications comparing package names exactly. Entries with a null
     * or empty name are skipped.
     */
    public boolean isPackageInstalled(String packagename) {
        List<ApplicationInfo> packages = getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        boolean retBool = false;

        for (int i = 0; i < packages.size(); i++) {
            String packageName = packages.get(i).packageName;
            if (packageName == null || packageName.isEmpty()) {
                continue;
            }

            if (packageName.equals(packagename)) {
                retBool = true;
                break;

            }
        }
        return retBool;
    }

    /**
     * Reads the whole asset at path into a UTF-8 string, sizing the buffer from available().
     * Returns null on IOException.
     */
    public String readAsset(String path) {
        String str = null;

        try {
            InputStream is = getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            str = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;

        }
        return str;
    }

    /**
     * On first use, "appAdsData" is empty, so it is seeded from the appAds.json asset and a banner
     * is shown. In every case the list is then reparsed from the preference and showAd runs, so
     * the first call shows a banner twice.
     */
    public void loadAds() {

        Gson jsonParser = new Gson();

        if (getPreference("appAdsData").equals("")) {

            String str = readAsset("appAds.json");
            SelectNaatKhuwanActivity.appAds = jsonParser
                    .fromJson(str, AdList.class);
            savePreference("appAdsData", str);

            showAd();

        }

        if (isNetworkAvailable(this)) {

        }

        // Reparsing replaces the shared list, restoring any entries showAd removed for installed
        // apps.
        SelectNaatKhuwanActivity.appAds = jsonParser.fromJson(getPreference("appAdsData"), AdList.class);

        showAd();
    }

    /**
     * Same as readAsset but appends ".json" to name. For example, "quran_reciters_api" opens
     * quran_reciters_api.json.
     */
    public String readJsonAsset(String name) {
        String json = null;
        try {
            InputStream is = getAssets().open(name + ".json");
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

    /**
     * Rebuilds the adapter from filteredReciters and favorites. The first visible row is recorded
     * before and restored after, so the list does not jump to the top.
     */
    public void refreshList() {
        try {
            int index = listView.getFirstVisiblePosition();
            adapter = new ReciterAdapter(SelectRecitersListActivity.this, filteredReciters, favorites);
            listView.setAdapter(adapter);
            listView.setSelection(index);
        } catch (Exception e) {
        }

    }


    /**
     * finish is called after super.onBackPressed, so the activity closes even if the base class
     * handles back another way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a new promoted app may be picked each time the screen returns.
        super.onResume();
        loadAds();
    }

}
