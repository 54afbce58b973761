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

import com.android.volley.VolleyError;
import com.app.adapter.ReciterAdapter;
import com.app.callback.AdsCallback;
import com.app.model.ads.AdItem;
import com.app.model.ads.AdList;
import com.app.model.reciters.Reciter;
import com.app.model.reciters.ReciterList;
import com.app.network.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.evtavio.tariq_bayan_collection.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SelectTranslationsActivity extends ParentActivity {
    public ReciterAdapter adapter;
    public ListView listView;

    public EditText searchInput;
    public int searchLength = 0;
    public ProgressDialog loadingDialog;

    /**
     * Toggles a reciter in the favorites stored under "OfflineDataList", matching by id against
     * the given key.
     */
    public void toggleFavorite(String key, Reciter reciter) {
        ArrayList<Reciter> reciters;
        Gson jsonParser = new Gson();
        String storedFavorites = getPreference("OfflineDataList");
        boolean found = false;
        int index = 0;
        if (storedFavorites == null || storedFavorites.isEmpty()) {
            reciters = new ArrayList<>();
        } else {
            Type jsonType = new TypeToken<ArrayList<Reciter>>() {
            }.getType();
            SelectRecitersListActivity.favorites = new ArrayList<>();
            reciters = jsonParser.fromJson(storedFavorites, jsonType);
        }
        // The shared favorites list is replaced with what is stored in preferences each time.
        // Preferences, not the in-memory list, decide whether the key is already a favorite.
        SelectRecitersListActivity.favorites = reciters;
        // Remember the last favorite whose id matches the key
        for (int i = 0; i < SelectRecitersListActivity.favorites.size(); i++) {
            if (key.equals(SelectRecitersListActivity.favorites.get(i).id)) {
                found = true;
                index = i;
            }
        }
        // A match is removed and saved. Otherwise the reciter is appended and saved, so each call
        // flips the stored state for this id.
        if (found) {
            // The name is read before removal because the toast needs it after the entry is gone.
            String name = SelectRecitersListActivity.favorites.get(index).name;
            SelectRecitersListActivity.favorites.remove(index);
            savePreference("OfflineDataList", jsonParser.toJson(SelectRecitersListActivity.favorites));
            showToast(name + " Successfully Removed from Fevorites", "long");
        } else {
            showToast(reciter.name + " Successfully Added to Fevorites", "long");
            SelectRecitersListActivity.favorites.add(reciter);
            savePreference("OfflineDataList", jsonParser.toJson(SelectRecitersListActivity.favorites));
        }
    }

    public void loadTranslations() {
        AdsCallback callback = new AdsCallback() {
            @Override
            public void onSuccess(final String response) {
                try {
                    // The dialog exists only when no cached response was shown at startup.
                    if ((loadingDialog != null) && (loadingDialog.isShowing()))
                        loadingDialog.dismiss();
                    Gson jsonParser = new Gson();
                    // The shared lists are replaced after parsing. If parsing throws, they and the
                    // cache keep their contents, and the exception is swallowed while the list view
                    // keeps its previous adapter.
                    ReciterList reciterList = jsonParser.fromJson(response, ReciterList.class);
                    SelectRecitersListActivity.reciters = new ArrayList<>();
                    SelectRecitersListActivity.filteredReciters = new ArrayList<>();
                    SelectRecitersListActivity.reciters.addAll(reciterList.reciters);
                    // The raw response is cached once it parses, so the next start shows it at
                    // once, even offline.
                    savePreference("translations_response", response);
                    SelectRecitersListActivity.filteredReciters.addAll(SelectRecitersListActivity.reciters);
                    adapter = new ReciterAdapter(SelectTranslationsActivity.this, SelectRecitersListActivity.filteredReciters, SelectRecitersListActivity.favorites);
                    listView.setAdapter(adapter);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(VolleyError errorResponse) {
                // The dialog is dismissed on failure too, so a failed request does not leave it on
                // screen.
                if ((loadingDialog != null) && (loadingDialog.isShowing()))
                    loadingDialog.dismiss();
            }
        };
        HttpClient.getInstance().request(SelectTranslationsActivity.this, "https://www.dropbox.com/s/SHARE_ID/quran_translations_api.json?dl=1", callback);
    }

    public void setupAds() {
        ImageView iconImage = findViewById(R.id.img_icon);
        TextView appTitle = findViewById(R.id.tv_appName);
        ImageView closeAds = findViewById(R.id.img_close);
        RelativeLayout adsLayout = findViewById(R.id.ly_adds);
        closeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsLayout.setVisibility(View.GONE);
            }
        });
        final AdItem adItem;

        // With more than one ad, a random one is shown, and ads for apps already on the device are
        // dropped.
        if (SelectNaatKhuwanActivity.appAds.ads.size() > 1) {
            int pos = new Random().nextInt(SelectNaatKhuwanActivity.appAds.ads.size());
            // Skip ads for apps that are already installed
            if (isPackageInstalled(SelectNaatKhuwanActivity.appAds.ads.get(pos).packageName)) {
                adsLayout.setVisibility(View.GONE);
                // This removes the entry from the shared ad list itself. Every resume re-parses
                // that list from preferences in loadAdsData, so removed ads are back on the next
                // resume.
                SelectNaatKhuwanActivity.appAds.ads.remove(pos);
                // Each retry removes one installed app's ad from the list before recursing, so the
                // list shrinks every call. Once only one ad is left, the single-ad branch handles
                // it without recursing again.
                setupAds();
            } else {
                adsLayout.setVisibility(View.VISIBLE);
                adItem = SelectNaatKhuwanActivity.appAds.ads.get(pos);
                appTitle.setText(adItem.appName);
                RequestCreator creator = Picasso.get().load(adItem.iconUrl);
                creator.placeholder(R.drawable.ic_android_black_24dp);
                creator.into(iconImage, null);
                adsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The store app's market scheme is tried first. If no activity handles it,
                        // the web store page opens instead.
                        Uri uri = Uri.parse("market://details?id=" + adItem.packageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + adItem.packageName + "&hl=en")));
                        }
                    }
                });
            }
        } else if (SelectNaatKhuwanActivity.appAds.ads.size() > 0) {
            // The only ad is dropped and the panel stays hidden when its app is installed.
            if (isPackageInstalled(SelectNaatKhuwanActivity.appAds.ads.get(0).packageName)) {
                adsLayout.setVisibility(View.GONE);
                SelectNaatKhuwanActivity.appAds.ads.remove(0);
            } else {
                adsLayout.setVisibility(View.VISIBLE);
                adItem = SelectNaatKhuwanActivity.appAds.ads.get(0);
                appTitle.setText(adItem.appName);
                RequestCreator creator = Picasso.get().load(adItem.iconUrl);
                creator.placeholder(R.drawable.ic_android_black_24dp);
                creator.into(iconImage, null);
                adsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse("market://details?id=" + adItem.packageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + adItem.packageName + "&hl=en")));
                        }
                    }
                });
            }

        } else
            adsLayout.setVisibility(View.GONE);
    }

    public RelativeLayout adsLayout;
    public ImageView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is normally inflated into the parent layout's content frame. If that setup
        // throws, the layout becomes the whole content view.
        try {
            attachBaseLayout(this);
            ViewGroup contentFrameLayout = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_select_translations, contentFrameLayout, true);
        } catch (Exception ex) {
            setContentView(R.layout.activity_select_translations);
        }

        SelectRecitersListActivity.filteredReciters = new ArrayList<>();
        SelectRecitersListActivity.reciters = new ArrayList<>();
        listView = findViewById(R.id.listview);
        Gson jsonParser = new Gson();
        String favoritesResponse = getPreference("OfflineDataList");
        if (favoritesResponse != null && !favoritesResponse.isEmpty()) {
            Type jsonType = new TypeToken<ArrayList<Reciter>>() {
            }.getType();
            SelectRecitersListActivity.favorites = new ArrayList<>();
            SelectRecitersListActivity.favorites = jsonParser.fromJson(favoritesResponse, jsonType);
        }

        titleView.setText("Listen Quran");
        searchInput = findViewById(R.id.ed_search);

        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchLength = searchInput.getText().length();
                // The filtered list is cleared in place and rebuilt from the full reciter list on
                // every keystroke, so earlier filters never narrow later ones.
                SelectRecitersListActivity.filteredReciters.clear();
                for (int i = 0; i < SelectRecitersListActivity.reciters.size(); i++) {
                    // Names shorter than the typed text are skipped before the substring test. The
                    // length uses the untrimmed query, while the match uses the trimmed,
                    // lower-cased one.
                    if (searchLength <= SelectRecitersListActivity.reciters.get(i).name.length()) {
                        Log.d("ertyyy", SelectRecitersListActivity.reciters.get(i).name.toLowerCase().trim());

                        if (SelectRecitersListActivity.reciters.get(i).name.toLowerCase().trim()
                                .contains(searchInput.getText().toString().toLowerCase().trim())) {

                            SelectRecitersListActivity.filteredReciters.add(SelectRecitersListActivity.reciters.get(i));
                        }
                    }

                }
                adapter = new ReciterAdapter(SelectTranslationsActivity.this, SelectRecitersListActivity.filteredReciters, SelectRecitersListActivity.favorites);
                listView.setAdapter(adapter);
            }

            public void afterTextChanged(Editable s) {
            }

        });

        SelectRecitersListActivity.filteredReciters = new ArrayList<>();
        // Fall back to the bundled list when nothing has been cached yet
        String responseString = ("" + getPreference("translations_response"));
        if (responseString == null || responseString.isEmpty() || responseString.equals("null")) {
            savePreference("translations_response", readJsonAsset("quran_translations_api"));
        }
        // Online, any cached response is shown right away and loadTranslations then replaces it.
        // The loading dialog appears only when nothing is cached.
        if (isNetworkAvailable()) {
            String reciterResp = ("" + getPreference("translations_response"));
            if (reciterResp == null || reciterResp.isEmpty() || reciterResp.equals("null")) {
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage("Loading...");
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            } else {
                jsonParser = new Gson();
                SelectRecitersListActivity.reciters = new ArrayList<>();
                SelectRecitersListActivity.filteredReciters = new ArrayList<>();
                ReciterList reciterList = jsonParser.fromJson(reciterResp, ReciterList.class);
                SelectRecitersListActivity.reciters.addAll(reciterList.reciters);
                SelectRecitersListActivity.filteredReciters.addAll(reciterList.reciters);
                adapter = new ReciterAdapter(SelectTranslationsActivity.this, SelectRecitersListActivity.filteredReciters, SelectRecitersListActivity.favorites);
                listView.setAdapter(adapter);
            }
            loadTranslations();
        } else {
            String reciterResp = ("" + getPreference("translations_response"));
            if (reciterResp == null || reciterResp.isEmpty() || reciterResp.equals("null")) {
            } else {
                jsonParser = new Gson();
                SelectRecitersListActivity.reciters = new ArrayList<>();
                SelectRecitersListActivity.filteredReciters = new ArrayList<>();
                ReciterList reciterList = jsonParser.fromJson(reciterResp, ReciterList.class);
                SelectRecitersListActivity.reciters.addAll(reciterList.reciters);
                SelectRecitersListActivity.filteredReciters.addAll(reciterList.reciters);
                adapter = new ReciterAdapter(SelectTranslationsActivity.this, SelectRecitersListActivity.filteredReciters, SelectRecitersListActivity.favorites);
                listView.setAdapter(adapter);
            }
        }


        closeButton = findViewById(R.id.img_close);
        adsLayout = findViewById(R.id.ly_adds);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsLayout.setVisibility(View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index into filteredReciters, the same list the adapter shows, so they
                // stay correct while a search is active.
                if (view.getId() != R.id.iv_fevorite) {
                    Intent intent = new Intent(context, QiratActivity.class);
                    intent.putExtra("pos", "" + position);
                    intent.putExtra("title", "" + SelectRecitersListActivity.filteredReciters.get(position).name);
                    context.startActivity(intent);

                } else {
                    String key = SelectRecitersListActivity.filteredReciters.get(position).id;
                    // The favorite is stored as a new Reciter built from the listed item's fields,
                    // so it is not the same object as the list entry.
                    Reciter reciter = new Reciter();
                    reciter.id = SelectRecitersListActivity.filteredReciters.get(position).id;
                    reciter.url = SelectRecitersListActivity.filteredReciters.get(position).url;
                    reciter.language = SelectRecitersListActivity.filteredReciters.get(position).language;
                    reciter.name = SelectRecitersListActivity.filteredReciters.get(position).name;
                    reciter.description = SelectRecitersListActivity.filteredReciters.get(position).description;
                    reciter.imageUrl = SelectRecitersListActivity.filteredReciters.get(position).imageUrl;
                    reciter.baseUrl = SelectRecitersListActivity.filteredReciters.get(position).baseUrl;
                    reciter.surahNumbers = SelectRecitersListActivity.filteredReciters.get(position).surahNumbers;
                    toggleFavorite(key, reciter);
                    refreshList();
                }
            }
        });
    }

    public void onRestart() {
        super.onRestart();
        try {
            Gson jsonParser = new Gson();
            String response = getPreference("OfflineDataList");
            if (response != null && !response.isEmpty()) {
                Type jsonType = new TypeToken<ArrayList<Reciter>>() {
                }.getType();
                // Favorites are re-read because they may have changed on another screen while this
                // one was stopped.
                SelectRecitersListActivity.favorites = new ArrayList<>();
                SelectRecitersListActivity.favorites = jsonParser.fromJson(response, jsonType);
            }
            // The filter is reset to the full list whatever the search box still contains.
            SelectRecitersListActivity.filteredReciters = new ArrayList<>();
            SelectRecitersListActivity.filteredReciters.addAll(SelectRecitersListActivity.reciters);
            refreshList();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true if any network reports CONNECTED, and false when none do or when the lookup
     * throws.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean available = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    for (int i = 0; i < allNetworkInfo.length; i++) {
                        if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return available;
        }
        return false;
    }

    /**
     * Scans every installed application for an exact package-name match.
     */
    public boolean isPackageInstalled(String name) {
        final List<ApplicationInfo> list = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        boolean isFound = false;
        for (int i = 0; i < list.size(); ++i) {
            final String pckgName = list.get(i).packageName;
            if ((pckgName != null && !pckgName.isEmpty()) && (pckgName.equals(name))) {
                isFound = true;

                break;
            }
        }
        return isFound;
    }

    /**
     * Reads the whole asset in one read of the reported available size. Returns null when the
     * asset cannot be opened or read.
     */
    public String readAssetFile(String name) {
        String json = null;
        try {
            InputStream is = getAssets().open(name);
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
        Gson jsonParser = new Gson();
        // Seed the cached ad list from the bundled asset on first run
        if (getPreference("appAdsData").equals("")) {
            String jsonText = readAssetFile("appAds.json");
            SelectNaatKhuwanActivity.appAds = jsonParser.fromJson(jsonText, AdList.class);
            savePreference("appAdsData", jsonText);
            setupAds();
        }
        // Always re-parses from the stored copy, even right after the first-run seeding above. On
        // first run setupAds therefore runs twice.
        SelectNaatKhuwanActivity.appAds = jsonParser.fromJson(getPreference("appAdsData"), AdList.class);
        setupAds();
    }


    /**
     * Same as readAssetFile, but ".json" is appended to the given name.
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

    public void refreshList() {
        try {
            // The first visible row is captured before the adapter is swapped and restored after,
            // so refreshing favorite icons does not jump to the top.
            int listPosition = listView.getFirstVisiblePosition();
            // A new adapter is built with the current favorites so favorite markers match what was
            // just saved.
            adapter = new ReciterAdapter(SelectTranslationsActivity.this, SelectRecitersListActivity.filteredReciters, SelectRecitersListActivity.favorites);
            listView.setAdapter(adapter);
            listView.setSelection(listPosition);
        } catch (Exception ex) {
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onResume() {
        super.onResume();
        // Ads are reloaded on every resume, which also restores ads removed during the previous
        // setup.
        loadAdsData();
    }
}
