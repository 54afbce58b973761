/*
 * Shows a list of naats parsed from JSON that is cached in preferences under "naat_response"; on
 * first run the cache is seeded from the bundled naats_api.json asset. When online, the cached
 * list is shown first and fetchNaats then replaces the in-memory list and adapter, though unlike
 * the lecture screen it never writes the cache. Each onResume reloads a list of promoted apps from
 * preferences, seeded once from appAds.json. showAppAd then picks a random promoted app that is
 * not yet installed and shows it in a strip that links to its store listing. Tapping a row sends
 * its position to PlayNaatActivity.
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
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import b.app.adapter.NaatAdapter;
import com.app.callback.AdsCallback;
import com.app.model.ads.AdItem;
import com.app.model.ads.AdList;
import b.app.model.naat.Naat;
import b.app.model.naat.NaatResponse;
import com.app.network.HttpClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.evtavio.tariq_bayan_collection.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("deprecation")
public class SelectNaatKhuwanActivity extends ParentActivity {
	public ListView listView;
	public static ArrayList<Naat> naats;
	public ProgressDialog progressDialog;
	/**
	 * Set only by a successful fetch; the cached parse in onCreate uses a local variable, so this
	 * stays null until fetchNaats succeeds.
	 */
	public static NaatResponse naatResponse;
	/**
	 * Same views that showAppAd looks up by img_close and ly_adds, so the close listeners set in
	 * both places hide the same strip.
	 */
	public ImageView closeButton;
	public RelativeLayout adsLayout;

	/**
	 * Parse failures are swallowed and leave the current list in place. The fetched response is
	 * not saved to preferences.
	 */
	public void fetchNaats() {
		AdsCallback callback = new AdsCallback() {
			@Override
			public void onSuccess(String response) {
				if (SelectNaatKhuwanActivity.this.progressDialog != null && SelectNaatKhuwanActivity.this.progressDialog.isShowing()) {
					SelectNaatKhuwanActivity.this.progressDialog.dismiss();
				}
				try {
					Gson jsonParser = new Gson();

					naatResponse = jsonParser.fromJson(response, NaatResponse.class);
					naats = new ArrayList<Naat>();
					naats.addAll(naatResponse.naats);

					NaatAdapter naatAdapter = new NaatAdapter(SelectNaatKhuwanActivity.this, naats);
					listView.setAdapter(naatAdapter);
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(VolleyError errorResponse) {
				if (SelectNaatKhuwanActivity.this.progressDialog != null && SelectNaatKhuwanActivity.this.progressDialog.isShowing()) {
					SelectNaatKhuwanActivity.this.progressDialog.dismiss();
				}
			}
		};

		HttpClient.getInstance().request(this, "https://www.dropbox.com/s/example/naats_api.json?dl=1", callback);
	}

	/**
	 * Does nothing when no interstitial ad unit id is set. Otherwise it requests an ad and shows
	 * it once it loads.
	 */
	public void loadInterstitialAd() {
		final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
		if (ParentActivity.interstitialAdId != null && !ParentActivity.interstitialAdId.isEmpty()) {
			interstitialAd.setAdUnitId(ParentActivity.interstitialAdId);
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
			// Shows the interstitial as soon as it has loaded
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
	 * Requires appAds to be loaded first. With several ads it picks one at random; if that app is
	 * installed, it removes the entry from the static list and calls itself again. For example,
	 * with 3 ads and installed index 1, the next call works on 2 ads. Removals only change the
	 * in-memory list, which loadAppAds re-parses from preferences on the next resume.
	 */
	public void showAppAd() {
		ImageView adImageView = findViewById(R.id.img_icon);
		TextView adTextView = findViewById(R.id.tv_appName);
		ImageView closeImage = findViewById(R.id.img_close);
		final RelativeLayout adContainer = findViewById(R.id.ly_adds);

		// Hides the strip for now; the next showAppAd call, on the next resume, can show it again.
		closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				adContainer.setVisibility(View.GONE);
			}
		});

		int adsCount = appAds.ads.size();
		if (adsCount > 1) {
			// nextInt(adsCount) yields an index from 0 to adsCount - 1.
			int randomIndex = new Random().nextInt(adsCount);
			final AdItem adItem = appAds.ads.get(randomIndex);

			// Apps that are already installed are dropped and another one is picked
			if (isPackageInstalled(adItem.packageName)) {
				adContainer.setVisibility(View.GONE);
				appAds.ads.remove(randomIndex);
				showAppAd();
				return;
			}

			adContainer.setVisibility(View.VISIBLE);
			adTextView.setText(adItem.appName);

			// Picasso loads the icon asynchronously and shows the placeholder until the image
			// arrives; no callback is attached.
			RequestCreator creator = Picasso.get().load(adItem.iconUrl);
			creator.placeholder(R.drawable.ic_android_black_24dp);
			creator.into(adImageView, null);

			adContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the store app for the advertised package and falls back to its web
					// listing if no app handles market: links.
					Uri uri = Uri.parse("market://details?id=" + adItem.packageName);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + adItem.packageName + "&hl=en"));
						startActivity(browserIntent);
					}
				}
			});

		} else if (appAds.ads.size() > 0) {
			// Single-ad case: an installed app is removed without recursing, since nothing is left
			// to pick from.
			final AdItem adItem = appAds.ads.get(0);
			if (isPackageInstalled(adItem.packageName)) {
				adContainer.setVisibility(View.GONE);
				appAds.ads.remove(0);
				return;
			}

			adContainer.setVisibility(View.VISIBLE);
			adTextView.setText(adItem.appName);
			RequestCreator creator = Picasso.get().load(adItem.iconUrl);

			creator.placeholder(R.drawable.ic_android_black_24dp);
			creator.into(adImageView, null);

			adContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("market://details?id=" + adItem.packageName);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + adItem.packageName + "&hl=en"));
						startActivity(browserIntent);
					}
				}
			});
		} else {
			// No ads left, so the strip stays hidden.
			adContainer.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ParentActivity.attachBaseLayout(this);
			ViewGroup content = findViewById(R.id.content_frame);
			getLayoutInflater().inflate(R.layout.activity_select_naat_khuwan, content, true);
		} catch (Exception e) {
			setContentView(R.layout.activity_select_naat_khuwan);
		}

		listView = findViewById(R.id.listview);

		closeButton = findViewById(R.id.img_close);

		adsLayout = findViewById(R.id.ly_adds);
		Gson jsonParser = new Gson();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);

		loadInterstitialAd();

		// Seed the cached list from the bundled asset on first run
		String naat_response = "" + getPreference("naat_response");
		if (naat_response == null || naat_response.isEmpty() || naat_response.equals("null")) {
			// readAssetJson appends the ".json" suffix itself, so this reads naats_api.json.
			savePreference("naat_response", readAssetJson("naats_api"));
		}

		if (isNetworkAvailable()) {
			// Read again because the seeding step above may have just filled it.
			naat_response = "" + getPreference("naat_response");
			if (naat_response == null || naat_response.isEmpty() || naat_response.equals("null")) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(true);
				progressDialog.show();
			} else {
				jsonParser = new Gson();
				naats = new ArrayList<Naat>();
				NaatResponse cachedResponse = jsonParser.fromJson(naat_response, NaatResponse.class);
				naats.addAll(cachedResponse.naats);
				NaatAdapter naatAdapter = new NaatAdapter(SelectNaatKhuwanActivity.this, naats);
				listView.setAdapter(naatAdapter);
			}
			// Runs even when the cached list was shown; a successful fetch then swaps in the fresh
			// list.
			fetchNaats();
		} else {
			naat_response = "" + getPreference("naat_response");
			// Offline there is no fetch; the list shows the cached or seeded content, or stays
			// empty.
			if (naat_response != null && !naat_response.isEmpty() && !naat_response.equals("null")) {
				jsonParser = new Gson();
				naats = new ArrayList<Naat>();
				NaatResponse cachedResponse = jsonParser.fromJson(naat_response, NaatResponse.class);
				naats.addAll(cachedResponse.naats);
				NaatAdapter naatAdapter = new NaatAdapter(SelectNaatKhuwanActivity.this, naats);
				listView.setAdapter(naatAdapter);
			}
		}
		// In practice showAppAd, run from onResume, sets a new listener on the same view
		// afterwards; both listeners hide the same layout.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adsLayout.setVisibility(View.GONE);
			}
		});
		titleView.setText("Listen Naat");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

				Intent intent = new Intent(SelectNaatKhuwanActivity.this, PlayNaatActivity.class);
				// The position is passed as a string, not an int.
				intent.putExtra("pos", "" + pos);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when none does, when
	 * the service is missing, or when any exception occurs.
	 */
	public boolean isOnline(Context mContext) {
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Scans every installed application for an exact package-name match, skipping null or empty
	 * names; a null argument never matches, so the result is false.
	 */
	public boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		boolean isInstalled = false;

		for (int i = 0; i < packages.size(); i++) {
			String pk_name = packages.get(i).packageName;

			if (pk_name != null && !pk_name.isEmpty() && pk_name.equals(packagename)) {
				isInstalled = true;
				break;
			}
		}

		return isInstalled;
	}

	/**
	 * Reads the whole asset into a buffer sized by available() with one read call and decodes it
	 * as UTF-8. It returns null on IOException.
	 */
	public String readAsset(String fileName) {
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

	/**
	 * Static and shared: showAppAd removes entries from it, and loadAppAds rebuilds it from
	 * preferences.
	 */
	public static AdList appAds;

	public void loadAppAds() {
		Gson jsonParser = new Gson();
		// Seeding runs only while the stored value is the empty string; the asset text is then
		// saved, so later calls skip this block.
		if (getPreference("appAdsData").equals("")) {
			String jsonData = readAsset("appAds.json");
			appAds = jsonParser.fromJson(jsonData, AdList.class);
			savePreference("appAdsData", jsonData);
			showAppAd();
		}
		isOnline(this);

		// Re-parsed from the stored text on every call, which brings back entries that showAppAd
		// removed earlier.
		appAds = jsonParser.fromJson(getPreference("appAdsData"), AdList.class);
		showAppAd();
	}

	/**
	 * Same reading steps as readAsset, but with ".json" appended to the given name.
	 */
	public String readAssetJson(String fileName) {
		String json = null;
		try {
			InputStream is = getAssets().open(fileName + ".json");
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

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the foreground, so appAds is loaded before
		// showAppAd and a new promoted app is picked each time.
		loadAppAds();
	}
}
