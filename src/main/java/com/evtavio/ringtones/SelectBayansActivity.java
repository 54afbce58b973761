/*
 * Shows a list of lectures parsed from a remote JSON feed and keeps the raw response in
 * preferences under "bayan_response", so a list can appear at once and also offline. When online,
 * onCreate shows the cached list, or a progress dialog if nothing is cached, and then calls
 * fetchBayans. The fetchBayans callback parses the fresh response, replaces the static bayans list
 * and the adapter, and rewrites the cache. Tapping a row sends its position to PlayBayanActivity.
 * Interstitial and banner ads are requested alongside the content.
 */
package com.evtavio.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import b.app.adapter.BayanAdapter;
import com.app.callback.AdsCallback;
import b.app.model.bayan.Bayan;
import b.app.model.bayan.BayanResponse;
import com.app.network.HttpClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import com.google.android.gms.ads.AdView;
import com.evtavio.tariq_bayan_collection.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SelectBayansActivity extends ParentActivity {
	public ListView listView;
	/**
	 * Static, so other screens can reach it. It is replaced wholesale on each parse, so a row
	 * position refers to whichever list was set last.
	 */
	public static ArrayList<Bayan> bayans;
	/**
	 * onCreate may swap this for a dialog built on the inherited context; the callbacks dismiss
	 * whichever instance is current when they run.
	 */
	public ProgressDialog progressDialog;

	/**
	 * On success the dialog is dismissed and the response parsed. If parsing throws, the previous
	 * list, adapter and cache stay as they were. On error only the dialog is dismissed.
	 */
	public void fetchBayans() {
		AdsCallback callback = new AdsCallback() {

			@Override
			public void onSuccess(String response) {
				// The isShowing check skips dismiss when the dialog was never shown (a cache hit)
				// or was already cancelled by the user.
				if (SelectBayansActivity.this.progressDialog != null && SelectBayansActivity.this.progressDialog.isShowing()) {
					SelectBayansActivity.this.progressDialog.dismiss();
				}
				try {
					Gson jsonParser = new Gson();

					BayanResponse bayanResponse = jsonParser.fromJson(response, BayanResponse.class);
					bayans = new ArrayList<Bayan>();
					// If the parsed response has no bayans field, addAll throws, and the catch
					// keeps the response out of the cache.
					bayans.addAll(bayanResponse.bayans);
					// Saved only after parsing succeeds, so only a response that parsed with a
					// non-null bayans list is cached.
					savePreference("bayan_response", response);

					BayanAdapter bayanAdapter = new BayanAdapter(SelectBayansActivity.this, bayans);
					listView.setAdapter(bayanAdapter);
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(VolleyError errorResponse) {
				if (SelectBayansActivity.this.progressDialog != null && SelectBayansActivity.this.progressDialog.isShowing()) {
					SelectBayansActivity.this.progressDialog.dismiss();
				}
			}
		};

		HttpClient.getInstance().request(this, "https://203.0.113.10/app/api/bayan_api.json", callback);
	}

	/**
	 * Does nothing when no interstitial ad unit id is set. Otherwise it requests an ad and shows
	 * it as soon as it loads.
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
					// show is guarded by isLoaded so it only runs on an ad that is actually ready.
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ParentActivity.attachBaseLayout(this);
			ViewGroup content = findViewById(R.id.content_frame);
			getLayoutInflater().inflate(R.layout.activity_select_bayans, content, true);
		} catch (Exception e) {
			setContentView(R.layout.activity_select_bayans);
		}

		listView = findViewById(R.id.listview);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		// Cancelable, so the user can dismiss it with back while the fetch is still running.
		progressDialog.setCancelable(true);

		// Started before the content is set up, so the ad loads alongside the list.
		loadInterstitialAd();

		if (isNetworkAvailable()) {
			// Concatenating with "" turns a missing preference into the text "null", which is why
			// that string is tested together with empty.
			String bayan_response = "" + getPreference("bayan_response");
			if (bayan_response == null || bayan_response.isEmpty() || bayan_response.equals("null")) {
				// The cache is empty here, so this fresh dialog stays up until fetchBayans'
				// callback dismisses it.
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(true);
				progressDialog.show();
			} else {
				Gson jsonParser = new Gson();
				bayans = new ArrayList<Bayan>();
				BayanResponse bayanResponse = jsonParser.fromJson(bayan_response, BayanResponse.class);
				bayans.addAll(bayanResponse.bayans);
				BayanAdapter bayanAdapter = new BayanAdapter(SelectBayansActivity.this, bayans);
				listView.setAdapter(bayanAdapter);

			}
			// Runs whether or not the cache was used, so any cached list is shown first and then
			// replaced by the fresh one.
			fetchBayans();
		} else {
			// Offline there is no fetch and no dialog; with no cache, the list simply stays empty.
			String bayan_response = "" + getPreference("bayan_response");
			if (bayan_response != null && !bayan_response.isEmpty() && !bayan_response.equals("null")) {
				Gson jsonParser = new Gson();
				bayans = new ArrayList<Bayan>();
				BayanResponse bayanResponse = jsonParser.fromJson(bayan_response, BayanResponse.class);
				bayans.addAll(bayanResponse.bayans);
				BayanAdapter bayanAdapter = new BayanAdapter(SelectBayansActivity.this, bayans);
				listView.setAdapter(bayanAdapter);
			}
		}
		loadBannerAd();
		titleView.setText("Listen Lectures");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

				Intent intent = new Intent(SelectBayansActivity.this, PlayBayanActivity.class);
				// The position is passed as a string, not an int.
				intent.putExtra("pos", "" + pos);
				startActivity(intent);
			}
		});
	}

	/**
	 * The AdView is only attached and loaded when a banner ad unit id is set. It is hidden when
	 * loading fails and shown again once an ad loads.
	 */
	public void loadBannerAd() {
		RelativeLayout adMobView = findViewById(R.id.adMobView);
		final AdView adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		if (ParentActivity.bannerAdId != null && !ParentActivity.bannerAdId.isEmpty()) {
			adView.setAdUnitId(ParentActivity.bannerAdId);
			adMobView.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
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
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
