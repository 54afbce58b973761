package com.evtavio.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import b.a.b.t;
import b.app.adapter.BayanAdapter;
import b.app.callback.AdsCallback;
import b.app.model.bayan.Bayan;
import b.app.model.bayan.BayanResponse;
import b.app.network.HttpClient;
import b.d.b.a.a.a_2;
import b.d.b.a.a.c_2;
import b.d.b.a.a.d_2;
import b.d.b.a.a.g;
import b.d.d.h;

import com.google.android.gms.ads.AdView;
import com.evtavio.tariq_bayan_collection.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SelectBayansActivity extends ParentActivity {
	public ListView listView;
	public static ArrayList<Bayan> bayans;
	public ProgressDialog progressDialog;

	public void fetchBayans() {
		AdsCallback callback = new AdsCallback() {

			@Override
			public void onSuccess(String response) {
				if (SelectBayansActivity.this.progressDialog != null && SelectBayansActivity.this.progressDialog.isShowing()) {
					SelectBayansActivity.this.progressDialog.dismiss();
				}
				h jsonParser = new h();

				savePreference("bayan_response", response);

				bayans = new ArrayList<Bayan>();
				BayanResponse bayanResponse = jsonParser.a(response, BayanResponse.class);
				bayans.addAll(bayanResponse.bayans);

				BayanAdapter bayanAdapter = new BayanAdapter(SelectBayansActivity.this, bayans);
				listView.setAdapter(bayanAdapter);
			}

			@Override
			public void onError(t errorResponse) {
				errorResponse.toString();
			}
		};

		HttpClient.getInstance().request(this, "http://203.0.113.10/app/api/bayan_api.json", callback);
	}

	public void loadInterstitialAd() {
		final g interstitialAd = new g(getApplicationContext());
		if (ParentActivity.interstitialAdUnitId != null && !ParentActivity.interstitialAdUnitId.isEmpty()) {
			interstitialAd.a(ParentActivity.interstitialAdUnitId);
			c_2 adRequest = new c_2.a_2().a();
			interstitialAd.a.a(adRequest.a);

			// Shows the interstitial as soon as it has loaded
			interstitialAd.a(new a_2() {
				@Override
				public void d() {
					if (interstitialAd.a()) {
						interstitialAd.a.b();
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
			ViewGroup content = (ViewGroup) findViewById(R.id.content_frame);
			@SuppressWarnings("static-access")
			View child = getLayoutInflater().inflate(R.layout.activity_select_bayans, content, true);
		} catch (Exception e) {
			setContentView(R.layout.activity_select_bayans);
		}

		listView = (ListView) findViewById(R.id.listview);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);

		loadInterstitialAd();

		if (isNetworkAvailable()) {
			String bayan_response = new StringBuilder().append("").append(getPreference("bayan_response")).toString();
			if (bayan_response == null || bayan_response.isEmpty() || bayan_response.equals("null")) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(true);
				progressDialog.show();
			} else {
				h jsonParser = new h();
				bayans = new ArrayList<Bayan>();
				BayanResponse ayahResponse = jsonParser.a(bayan_response, BayanResponse.class);
				bayans.addAll(ayahResponse.bayans);
				BayanAdapter ayahAdapter = new BayanAdapter(SelectBayansActivity.this, bayans);
				listView.setAdapter(ayahAdapter);

			}
			fetchBayans();
		} else {
			String surah_response = new StringBuilder().append("").append(getPreference("bayan_response")).toString();
			if (surah_response != null && !surah_response.isEmpty() && !surah_response.equals("null")) {
				h jsonParser = new h();
				bayans = new ArrayList<Bayan>();
				BayanResponse ayahResponse = jsonParser.a(surah_response, BayanResponse.class);
				bayans.addAll(ayahResponse.bayans);
				BayanAdapter ayahAdapter = new BayanAdapter(SelectBayansActivity.this, bayans);
				listView.setAdapter(ayahAdapter);
			}
		}
		loadBannerAd();
		titleView.setText("Listen Lectures");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

				Intent intent = new Intent(SelectBayansActivity.this, PlayBayanActivity.class);
				intent.putExtra("pos", "" + pos);
				startActivity(intent);
			}
		});
	}

	public void loadBannerAd() {
		RelativeLayout adMobView = (RelativeLayout) findViewById(R.id.adMobView);
		final AdView adView = new AdView(context);
		adView.setAdSize(d_2.d);
		if (ParentActivity.bannerAdUnitId != null && !ParentActivity.bannerAdUnitId.isEmpty()) {
			adView.setAdUnitId(ParentActivity.bannerAdUnitId);
			adMobView.addView(adView);

			c_2 adRequest = new c_2.a_2().a();
			adView.a(adRequest);
			adView.setAdListener(new a_2() {
				@Override
				public void a(int errorCode) {
					adView.setVisibility(View.GONE);
				}

				@Override
				public void d() {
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
