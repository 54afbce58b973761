/*
 * Shows the list of surahs, filling it first from the JSON cached in preferences under
 * "read_quran_response" and then from whatever the network request returns. onCreate builds the
 * layout and row click handler, calls loadQuran and fills the list from the cache. When online it
 * also shows a loading dialog if the cache is empty, then calls loadQuran again. The callback in
 * loadQuran parses the response into the static surahs list, caches it and installs a fresh
 * SurahAdapter. Tapping a row starts ReadQuranActivity with the row position as "index". Because
 * the adapter is built from surahs, that position is a position in surahs.
 */
package com.evtavio.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.core.adapter.SurahAdapter;
import com.app.callback.AdsCallback;
import app.core.model.quran.Surah;
import app.core.model.quran.SurahList;
import com.app.network.HttpClient;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.evtavio.tariq_bayan_collection.R;

import java.util.ArrayList;

public class SelectQuranActivity extends ParentActivity {
    public ListView listView;
    /**
     * Static, so the list outlives this activity instance. Each successful parse assigns a new
     * list rather than clearing the old one.
     */
    public static ArrayList<Surah> surahs;

    public ProgressDialog progressDialog;

    /**
     * The raw response is saved under "read_quran_response" once it parses, so the next launch,
     * online or offline, parses this same string. Any exception while parsing is swallowed and the
     * current list and cache stay.
     */
    public void loadQuran() {
        AdsCallback callback = new AdsCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Gson jsonParser = new Gson();

                    SurahList surahList = jsonParser.fromJson(response, SurahList.class);
                    surahs = new ArrayList<>();
                    surahs.addAll(surahList.surahs);
                    savePreference("read_quran_response", response);
                    SurahAdapter adapter = new SurahAdapter(SelectQuranActivity.this, surahs);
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
        HttpClient.getInstance().request(this, "https://203.0.113.10/app/api/read_quran_api.json", callback);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If attaching the shared base layout throws, activity_select_quran becomes the whole
        // content view instead.
        try {
            attachBaseLayout(this);
            ViewGroup content = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_select_quran, content, true);
        } catch (Exception e) {
            setContentView(R.layout.activity_select_quran);
        }

        titleView.setText("Read Quran");
        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectQuranActivity.this, ReadQuranActivity.class);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });

        // This request starts before the cache is read, so a response arriving later replaces the
        // cached list shown below.
        loadQuran();
        Gson jsonParser = new Gson();

        if (isNetworkAvailable()) {
            // Concatenating with "" turns a null preference into the text "null". That is why the
            // check below rejects "null" as well as an empty string.
            String response = "" + getPreference("read_quran_response");
            if (response != null && !response.isEmpty() && !response.equals("null")) {
                surahs = new ArrayList<>();
                SurahList surahList = jsonParser.fromJson(response, SurahList.class);
                surahs.addAll(surahList.surahs);
                SurahAdapter adapter = new SurahAdapter(SelectQuranActivity.this, surahs);
                listView.setAdapter(adapter);

            } else {
                // The dialog only appears when there is nothing cached to show. Both callbacks in
                // loadQuran dismiss it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            loadQuran();

        } else {
            String response = "" + getPreference("read_quran_response");
            // Offline with no usable cache leaves the list empty and shows no dialog.
            if (response != null && !response
                    .isEmpty() && !response.equals("null")) {
                surahs = new ArrayList<>();
                SurahList surahList = jsonParser.fromJson(response, SurahList.class);
                surahs.addAll(surahList.surahs);
                SurahAdapter adapter = new SurahAdapter(SelectQuranActivity.this, surahs);
                listView.setAdapter(adapter);
            }

        }


    }
}
