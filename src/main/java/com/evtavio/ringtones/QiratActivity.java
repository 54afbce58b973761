/*
 * Plays a chosen reciter's list of surah audio tracks, either streaming each from its URL or
 * playing a copy saved under a folder on external storage, and also shows interstitial and
 * in-house app-promotion banner ads. onCreate turns the reciter's comma-separated surah numbers
 * into track URLs and display names, then wires the list, the transport buttons, the seek bar and
 * a call-state listener. Row taps and the next, previous and completion handlers all lead into
 * playSurahStream, which uses playFile for a local copy or PlaybackTask for a stream, while
 * playOrDownload and DownloadTask save a copy first. One static MediaPlayer is shared by these
 * paths and is released and replaced before each new track; the static progressUpdater polls it
 * every 100 ms until that field becomes null. onResume runs loadAds, which shows a banner from
 * stored or bundled ad JSON before fetching fresh data.
 */
package com.evtavio.ringtones;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import b.d.b.a.a.o.AppUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.app.model.ads.AdItem;
import com.app.model.ads.AdList;
import com.app.callback.AdsCallback;
import com.app.network.HttpClient;
import b.g.d.PlaybackCompletionListener;
import b.g.d.SurahAdapter;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.evtavio.tariq_bayan_collection.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;

/**
 * onClick handles only the share view id; every other control gets its own listener in onCreate.
 */
public class QiratActivity extends ParentActivity implements View.OnClickListener {

    public ListView surahList;
    /**
     * Static, so it outlives one instance of the screen and is reachable from the static
     * progressUpdater; onCreate releases whatever player an earlier instance left here before
     * making its own.
     */
    public static MediaPlayer mediaPlayer;

    public TextView surahText;
    /**
     * Boxed and null until a first preparation; set true after a successful prepare and false when
     * local or streamed preparation throws.
     */
    public static Boolean prepared;
    /**
     * Last read position in milliseconds, written through setPlaybackPosition and by
     * progressUpdater and copied to the seek bar.
     */
    public static double playbackPosition = 0;
    /**
     * Track length in milliseconds from getDuration, used as the seek bar maximum and for the
     * total-time text.
     */
    public static double duration;
    public static double currentMillis;
    /**
     * The seek bar, play button and time views are static because the static progressUpdater and
     * setters reach them; they hold the views of the most recently created instance.
     */
    public static SeekBar seekBar;
    public static ImageButton playPauseButton;
    public ImageButton nextButton;
    public ImageButton previousButton;
    public static TextView currentTimeText;
    public static TextView totalTimeText;
    /**
     * Absolute path of the last finished download, written on the DownloadTask worker thread and
     * returned to onPostExecute.
     */
    public String downloadedPath = "";
    public ProgressDialog downloadDialog;
    public PhoneStateListener phoneStateListener;
    /**
     * Set only when a call pauses a playing track, so the idle state resumes that pause and not
     * one the user made.
     */
    public boolean pausedForCall = false;
    public boolean autoAdvance = false;
    /**
     * Track index that the adapter highlights and that next, previous and completion step.
     * Starting at 115, the first next press wraps to 0 unless the list has at least 117 entries,
     * and previous goes to 114 only with at least 115 entries, otherwise to 0.
     */
    public int currentIndex = 115;
    public String title = "";
    public int reciterIndex = 0;
    public SurahAdapter surahAdapter;
    /**
     * Track URLs in list order, filled in onCreate only when the intent carries extras; surahNames
     * and subtitles are kept at the same indexes.
     */
    public ArrayList<String> urls;
    public ArrayList<String> subtitles = new ArrayList<String>();
    public ArrayList<String> surahNames = new ArrayList<String>();
    /**
     * Handler bound to the looper of the thread that initializes this class; progressUpdater
     * reposts itself through it.
     */
    public static Handler handler = new Handler();
    /**
     * firstClick and clickCount form a counter that the list click handler cycles from 0 to 4.
     */
    public boolean firstClick = true;
    public int clickCount = 0;
    public RelativeLayout adLayout;
    public ImageView adCloseButton;


    //region••••••••••••Ads Data
    public void fetchAdsData(){
        // Requests the remote ad JSON. On success the parsed list replaces the shared
        // SelectNaatKhuwanActivity.appAds and the raw body is stored under appAdsData, so the next
        // loadAds starts from it; errors are ignored and the stored data stays in place.
        AdsCallback callback =new AdsCallback() {
            @Override
            public void onSuccess(String responseBody) {
                Gson gson = new Gson();
                SelectNaatKhuwanActivity.appAds = gson.fromJson(responseBody, AdList.class);
                savePreference("appAdsData",responseBody);
            }

            @Override
            public void onError(VolleyError error) {

            }

        };
        HttpClient.getInstance().request(this, "https://files.example/appAds.json?dl=1",callback);
    }




    /**
     * Builds an interstitial only when ParentActivity.interstitialAdId is non-null and non-empty,
     * and shows it from onAdLoaded, so it appears as soon as loading finishes; a failed load shows
     * nothing.
     */
    public void loadInterstitialAd(){
        AdRequest adRequest;
        InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());

        String interstitialAdID = ParentActivity.interstitialAdId;
        if(interstitialAdID!=null && !interstitialAdID.isEmpty()) {
            interstitialAd.setAdUnitId(interstitialAdID);
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded())
                        interstitialAd.show();

                }
            });
        }
    }

    /**
     * Picks one promoted app from the shared SelectNaatKhuwanActivity.appAds that is not installed
     * and fills the banner with its name and icon. With more than one entry it tries a random
     * index; an installed pick is removed from the shared list and the method recurses, so each
     * round shrinks the list by one until an uninstalled pick or a single entry remains. With one
     * entry it shows it or, if installed, removes it and hides the banner; with none it hides the
     * banner.
     */
    public void showBannerAd() {

        ImageView img_icon = findViewById(R.id.img_icon);
        TextView tv_appName = findViewById(R.id.tv_appName);
        ImageView img_close = findViewById(R.id.img_close);
        RelativeLayout ly_adds = findViewById(R.id.ly_adds);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ly_adds.setVisibility(View.GONE);
            }
        });

        // Show only those ads which are not installed
        if (SelectNaatKhuwanActivity.appAds.ads.size() > 1) {
            Random rand = new Random();
            // nextInt(size) always yields a valid index, e.g. with 4 entries it returns 0 to 3.
            int randomNo = rand.nextInt(SelectNaatKhuwanActivity.appAds.ads.size());

            if (isPackageInstalled(SelectNaatKhuwanActivity.appAds.ads.get(randomNo).packageName)) {
                ly_adds.setVisibility(View.GONE);
                SelectNaatKhuwanActivity.appAds.ads.remove(randomNo);
                showBannerAd();
            } else {
                ly_adds.setVisibility(View.VISIBLE);
                final AdItem adItem = SelectNaatKhuwanActivity.appAds.ads.get(randomNo);
                tv_appName.setText(adItem.appName);

                // Picasso shows the placeholder drawable in the icon view until the remote icon
                // arrives.
                RequestCreator creator = Picasso.get().load(adItem.iconUrl);
                creator.placeholder(R.drawable.ic_android_black_24dp);
                creator.into(img_icon, null);

                ly_adds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The market: URI opens the store app; if no activity handles it, the
                        // catch opens the same listing as a web page instead.
                        Uri uri = Uri.parse("market://details?id=" + adItem.packageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + adItem.packageName + "&hl=en")));
                        }
                    }
                });
            }
        } else {
            if (SelectNaatKhuwanActivity.appAds.ads.size() > 0) {

                if (isPackageInstalled(SelectNaatKhuwanActivity.appAds.ads.get(0).packageName)) {
                    ly_adds.setVisibility(View.GONE);
                    // Removing the only installed entry leaves the list empty, so later calls take
                    // the hide branch below.
                    SelectNaatKhuwanActivity.appAds.ads.remove(0);
                } else {
                    ly_adds.setVisibility(View.VISIBLE);
                    final AdItem adItem = SelectNaatKhuwanActivity.appAds.ads.get(0);
                    tv_appName.setText(adItem.appName);

                    RequestCreator creator = Picasso.get().load(adItem.iconUrl);
                    creator.placeholder(R.drawable.ic_android_black_24dp);
                    creator.into(img_icon, null);

                    ly_adds.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = Uri.parse("market://details?id=" + adItem.packageName);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + adItem.packageName + "&hl=en")));
                            }
                        }
                    });

                }
            } else {
                ly_adds.setVisibility(View.GONE);
            }
        }

    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The shared base layout must be attached before the content_frame lookup, since this
            // screen's layout is inflated into that frame.
            ParentActivity.attachBaseLayout(this);
            ViewGroup contentFrameLayout = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_qirat, contentFrameLayout, true);


            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // pos arrives as a string; a missing or non-numeric value throws here and the
                // outer catch shows the error dialog instead of building the list.
                reciterIndex = Integer.parseInt(extras.getString("pos"));


                // Prefixing an empty string turns a missing title into the text null instead of a
                // null reference.
                title = "" + extras.getString("title");

                String folderName = SelectRecitersListActivity.filteredReciters.get(reciterIndex).folderName;
                int surahNumber = 0;
                // Splits on commas with any surrounding whitespace, e.g. "1, 36 ,114" gives 1, 36
                // and 114. Arrays.asList returns a fixed-size view, which still allows the set
                // calls below that overwrite each number with its URL.
                List<String> surahNumbers = Arrays.asList(SelectRecitersListActivity.filteredReciters.get(reciterIndex).surahNumbers.split("\\s*,\\s*"));
                String surahUrl = "";
                ArrayList<String> translations = AppUtils.readSuraTranslations(getResources().getXml(R.xml.qurandata));
                // Names come from a second parser over the same XML resource: the attribute at
                // index 1 of every sura start tag, in document order, so list index is surah
                // number minus one.
                XmlPullParser parser = getResources().getXml(R.xml.qurandata);
                ArrayList<String> names = new ArrayList<String>();
                try {

                    // Walks every event up to END_DOCUMENT; next() must run on each pass or the
                    // loop would stay on the first event.
                    while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("sura")) {
                                names.add(parser.getAttributeValue(1).toString());
                            }
                        }

                        parser.next();

                    }

                } catch (Exception e) {
                    names = null;
                }


                for (int i = 0; i < surahNumbers.size(); i++) {
                    surahNumber = Integer.parseInt(surahNumbers.get(i));
                    // Surah numbers are 1-based and both lists are 0-based, so surah 1 reads index
                    // 0. If XML parsing failed, names is null here and the exception ends setup
                    // in the outer catch, which shows the error dialog.
                    String name = "" + names.get(surahNumber - 1);
                    surahNames.add(name);
                    String subTitle = "" + translations.get(surahNumber - 1);
                    subtitles.add(subTitle);
                    // This first value is always replaced by one of the branches below, e.g. surah
                    // 7 becomes baseUrl/007.mp3, 36 becomes baseUrl/036.mp3 and 114 becomes
                    // baseUrl/114.mp3; the original string, not the parsed number, is appended.
                    surahUrl = "" + SelectRecitersListActivity.filteredReciters.get(reciterIndex).baseUrl + "/00" + surahNumbers.get(i) + ".mp3";
                    // File names are zero-padded to three digits
                    if (surahNumber < 10) {
                        surahUrl = SelectRecitersListActivity.filteredReciters.get(reciterIndex).baseUrl + "/00" + surahNumbers.get(i) + ".mp3";
                    } else if (surahNumber < 100) {
                        surahUrl = SelectRecitersListActivity.filteredReciters.get(reciterIndex).baseUrl + "/0" + surahNumbers.get(i) + ".mp3";
                    } else {
                        surahUrl = SelectRecitersListActivity.filteredReciters.get(reciterIndex).baseUrl + "/" + surahNumbers.get(i) + ".mp3";
                    }
                    // Overwriting in place keeps each URL at the same index as its name and
                    // subtitle.
                    surahNumbers.set(i, surahUrl);
                }

                // The reciter object now holds URLs in surahUrls, while urls gets its own copy for
                // this screen.
                SelectRecitersListActivity.filteredReciters.get(reciterIndex).surahUrls = surahNumbers;
                urls = new ArrayList<String>();
                urls.addAll(SelectRecitersListActivity.filteredReciters.get(reciterIndex).surahUrls);
                titleView.setText("" + title);
            }

            try {
                loadInterstitialAd();
                // Because the player field is static, a player left by an earlier instance is
                // paused and released here before a new one is made.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Error!");
                alert.setMessage("Encountered Exception: " + e.toString());
                alert.setNegativeButton("Cancel", null);
                alert.show();
            }



            surahList = findViewById(R.id.surahList);
            surahText = findViewById(R.id.surahText);
            // The adapter receives currentIndex to mark the current track; each later track change
            // builds a new adapter with the new index.
            surahAdapter = new SurahAdapter(this, urls, surahNames, subtitles, currentIndex);
            surahList.setAdapter(surahAdapter);

            Toolbar toolbar = findViewById(R.id.toolbar);

            toolbar.setNavigationIcon(R.drawable.ic_launcher);

            playPauseButton = findViewById(R.id.surahmediabarplaypause);
            playPauseButton.setBackgroundResource(R.drawable.play);

            seekBar = findViewById(R.id.mSeekbar1);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek; the fromUser check keeps progressUpdater's own
                    // setProgress calls from seeking the track.
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            playPauseButton.setOnClickListener(playPauseListener);


            totalTimeText = findViewById(R.id.surahmediabartotaltime);
            currentTimeText = findViewById(R.id.surahmediabarcurranttime);
            // The player made above is released before it is replaced.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            seekBar.setClickable(false);

            nextButton = findViewById(R.id.surahmediabarnext);
            previousButton = findViewById(R.id.surahmediabarprevious);

            // Rebuilds the adapter, restores the scroll position from the first visible row and
            // its top offset, then advances currentIndex with wrap-around: with 3 tracks and
            // currentIndex 2, the step gives 3, which is not below 3, so track 0 plays. surahText
            // then shows the new track's name.
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int index = surahList.getFirstVisiblePosition();
                    surahList.smoothScrollToPosition(index + 1);
                    View v1 = surahList.getChildAt(0);

                    int top = (v1 == null) ? 0 : v1.getTop();
                    autoAdvance = true;
                    surahAdapter = new SurahAdapter(QiratActivity.this, urls, surahNames, subtitles, currentIndex);
                    surahAdapter.notifyDataSetChanged();
                    surahList.setAdapter(surahAdapter);
                    surahList.setSelectionFromTop(index, top);
                    if (autoAdvance) {
                        try {
                            int pos = 0;
                            currentIndex = currentIndex + 1;
                            if (currentIndex < urls.size()) {
                                pos = currentIndex;
                            } else {
                                currentIndex = 0;
                            }

                            String url = "" + urls.get(pos);
                            String fileName = "" + urls.get(pos);
                            // A regex character class: every h, t, colon, slash, plus and comma is
                            // removed wherever it appears, not the scheme as a unit;
                            // playSurahStream strips the name again with the dot included.
                            fileName = fileName.replaceAll("[htt://+/,]", "");
                            playSurahStream(url, fileName);
                            currentIndex = pos;
                            surahText.setText(surahNames.get(currentIndex));
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Same steps as next but moves back one; a step below 0 or past the end falls to track
            // 0, so from track 0 the same track plays again.
            previousButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int index = surahList.getFirstVisiblePosition();
                    surahList.smoothScrollToPosition(index + 1);
                    View v1 = surahList.getChildAt(0);
                    int top = (v1 == null) ? 0 : v1.getTop();
                    autoAdvance = true;
                    surahAdapter = new SurahAdapter(QiratActivity.this, urls, surahNames, subtitles, currentIndex);
                    surahAdapter.notifyDataSetChanged();
                    surahList.setAdapter(surahAdapter);
                    surahList.setSelectionFromTop(index, top);
                    if (autoAdvance) {
                        try {
                            int pos = 0;
                            currentIndex = currentIndex - 1;
                            if (currentIndex >= 0 && currentIndex < urls.size()) {
                                pos = currentIndex;
                            } else {
                                currentIndex = 0;
                            }

                            String url = "" + urls.get(pos);
                            String fileName = "" + urls.get(pos);
                            fileName = fileName.replaceAll("[htt://+/,]", "");
                            playSurahStream(url, fileName);
                            currentIndex = pos;
                            surahText.setText(surahNames.get(currentIndex));
                        } catch (Exception e) {
                        }
                    }
                }
            });


            // Pauses a playing track when a call rings or is answered and resumes it when the line
            // goes idle, but only if the call did the pausing.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                pausedForCall = true;
                            }
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {

                        // After the call, what the call paused plays on.
                        if (mediaPlayer != null) {
                            if (pausedForCall) {
                                mediaPlayer.start();
                                pausedForCall = false;
                            }
                        }
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {


                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                pausedForCall = true;
                            }
                        }
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                // The registration lasts until onDestroy passes LISTEN_NONE for the same listener.
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            // The player is replaced once more, so the one left in the field is fresh and holds no
            // data source until a track is chosen.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);



            // A tap records the position as currentIndex and shows its subtitle. A tap whose view
            // id is download asks for storage permissions and, when all are granted, goes through
            // playOrDownload to save a copy; any other tap goes straight to playSurahStream.
            surahList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    // Trace: the first tap resets the count to 0, later taps count 1 to 4, and the
                    // next one reaches 5 and resets to 0.
                    clickCount++;
                    if (firstClick) {
                        firstClick = false;
                        clickCount = 0;
                    }
                    if (clickCount >= 5) {
                        clickCount = 0;
                    }
                    int index = surahList.getFirstVisiblePosition();
                    View v1 = surahList.getChildAt(0);
                    int top = (v1 == null) ? 0 : v1.getTop();
                    // Reapplying the first visible row and its offset keeps the list where it was
                    // while the selection changes.
                    surahList.setSelectionFromTop(index, top);
                    surahText.setText(subtitles.get(position));
                    currentIndex = position;

                    if (v.getId() == R.id.download) {
                        Dexter.withActivity(QiratActivity.this)
                                .withPermissions(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ).withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {

                                if (report.areAllPermissionsGranted()) {
                                    playOrDownload(position);
                                }

                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // permanently denied
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continuing lets the system permission dialog appear without a
                                // rationale first.
                                token.continuePermissionRequest();
                            }
                        }).check();
                        return;
                    }

                    try {
                        String url = "" + urls.get(position);
                        String fileName = "" + urls.get(position);
                        // This class includes the dot, so a URL tail /001.mp3 becomes 001mp3, the
                        // same stripped name playOrDownload and DownloadTask use for the saved
                        // file.
                        fileName = fileName.replaceAll("[htt://+/,.]", "");
                        playSurahStream(url, fileName);
                    } catch (Exception e) {
                    }
                }
            });
            surahList.setSmoothScrollbarEnabled(true);

        } catch (Exception e) {
            // Any failure during setup lands here, so the screen stays open with whatever was
            // wired before the exception.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Error!");
            alert.setMessage("Encountered Exception: " + e.toString());
            alert.setNegativeButton("Cancel", null);
            alert.show();
        }


        //region......Banner ad code

        adCloseButton = findViewById(R.id.img_close);
        // The close button is wired outside the try so it works even when setup failed;
        // showBannerAd sets the same listener again when it runs.
        adLayout = findViewById(R.id.ly_adds);

        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adLayout.setVisibility(View.GONE);
            }
        });


        //endregion
    }



    /**
     * Toggles the current player and swaps the button icon to match; with no player it only
     * creates a new one and leaves the icon unchanged.
     */
    public View.OnClickListener playPauseListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setBackgroundResource(R.drawable.play);
                } else {
                    mediaPlayer.start();
                    playPauseButton.setBackgroundResource(R.drawable.pause);
                }
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            }
        }
    };

    /**
     * Assigns and returns the new position, so a caller can use the value in the same expression.
     */
    public static double setPlaybackPosition(double position) {
        return QiratActivity.playbackPosition = position;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Copies the player position to the seek bar and formats it as minutes and seconds, e.g.
     * 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as 02 : 05. It reposts itself
     * every 100 ms only while the player field is non-null, so releasing and nulling the player
     * ends the loop; an exception also ends it silently.
     */
    public static Runnable progressUpdater = new Runnable() {
        public void run() {

            try {
                if (mediaPlayer != null) {
                    playbackPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) playbackPosition);


                    currentMillis = mediaPlayer.getCurrentPosition();
                    currentTimeText.setText(String.format("%02d : %02d",
                            TimeUnit.MILLISECONDS.toMinutes((long) currentMillis),
                            TimeUnit.MILLISECONDS.toSeconds((long) currentMillis) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentMillis))));
                    getHandler().postDelayed(this, 100);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED; a missing service,
     * a null array or an exception gives false.
     */
    public boolean isNetworkAvailable(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo[] networks = cm.getAllNetworkInfo();
                if (networks != null) {
                    for (int i = 0; i < networks.length; i++) {
                        if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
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
     * Linear scan of installed applications by package name; a null or empty argument never
     * matches because a match needs a non-empty, equal name.
     */
    public boolean isPackageInstalled(String packageName) {
        List<ApplicationInfo> installedPackages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        boolean appExist = false;
        for (int i = 0; i < installedPackages.size(); i++) {
            String installedName = installedPackages.get(i).packageName;
            if (installedName != null && !installedName.isEmpty() && installedName.equals(packageName)) {
                appExist = true;
                break;
            }
        }
        return appExist;
    }

    /**
     * Reads the whole asset with one read sized by available(), decodes it as UTF-8, and returns
     * null on an IOException.
     */
    public String readAsset(String assetName) {

        String file = null;
        try {
            InputStream is = getAssets().open(assetName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            file = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * When the stored appAdsData is empty it is seeded from the bundled appAds.json and a banner
     * is shown. Both branches then parse the stored JSON again and show a banner; online,
     * fetchAdsData also runs, so a newer list replaces the stored one for the next call while the
     * banner just shown comes from the older data.
     */
    public void loadAds() {
        boolean networkAvailable = isNetworkAvailable(this);
        Gson gson = new Gson();
        String adsData = getPreference("appAdsData");
        if (adsData.equals("")) {
            adsData = readAsset("appAds.json");
            SelectNaatKhuwanActivity.appAds = gson.fromJson(adsData, AdList.class);
            savePreference("appAdsData", adsData);
            showBannerAd();
        }

        if (networkAvailable) {
            adsData = getPreference("appAdsData");
            SelectNaatKhuwanActivity.appAds = gson.fromJson(adsData, AdList.class);
            showBannerAd();
            fetchAdsData();
        }
        else{
            adsData = getPreference("appAdsData");
            SelectNaatKhuwanActivity.appAds = gson.fromJson(adsData, AdList.class);
            showBannerAd();
        }
    }


    /**
     * Looks for a saved copy named from the URL with h, t, colon, slash, plus, comma and dot
     * removed, under folder_name on external storage. A present copy goes through playSurahStream;
     * otherwise the download starts only when external storage is mounted, with a toast when it is
     * not. Exceptions are swallowed.
     */
    public void playOrDownload(int position) {
        try {

            String folderName = getString(R.string.folder_name);
            String filePath = urls.get(position);
            String fileName = urls.get(position);
            fileName = fileName.replaceAll("[htt://+/,.]", "");

            File file = new File(Environment.getExternalStorageDirectory()
                    + "/"
                    + folderName, fileName + ".mp3");

            if (file.exists()) {
                playSurahStream(filePath, fileName);
            } else {
                boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (isSDPresent) {
                    downloadSurah(fileName, filePath);
                } else {
                    AppUtils.showToast(context, getString(R.string.sd_card_not_found));
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays an existing copy directly; otherwise, with a network, shows a 0 to 100 horizontal
     * progress dialog that Back cannot close and runs DownloadTask with name then URL, which
     * doInBackground reads as value[0] and value[1].
     */
    public void downloadSurah(String name, String url) {
        String folderName = getString(R.string.folder_name);
        File file = new File(Environment.getExternalStorageDirectory()
                + "/"
                + folderName, name + ".mp3");
        if (file.exists()) {
            playFile(file.getAbsolutePath());
        } else {
            boolean networkAvailable = isNetworkAvailable();
            if (networkAvailable) {
                final DownloadTask downloadTask = new DownloadTask();
                downloadDialog = new ProgressDialog(context);
                downloadDialog.setTitle(getString(R.string.download_message));
                downloadDialog.setMessage(getString(R.string.wait));
                downloadDialog.setIndeterminate(false);
                downloadDialog.setMax(100);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setProgress(0);
                downloadDialog.setCancelable(false);
                // Cancel dismisses the dialog and cancels the task, so the file is not played.
                downloadDialog.setButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                downloadTask.cancel(true);
                                downloadDialog.dismiss();
                            }
                        });
                downloadDialog.show();
                downloadTask.execute(name, url);
            } else {
                AppUtils.showToast(context, getString(R.string.no_internet));
            }

        }
    }

    /**
     * Downloads one track to external storage on a worker thread, feeding percentage progress to
     * downloadDialog and handing the saved path to playFile.
     */
    public class DownloadTask extends AsyncTask<Object, Integer, Object> {

        @Override
        public void onCancelled() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] value) {
            String name = (String) value[0];
            String downloadURL = (String) value[1];

            try {
                URL url = new URL(downloadURL);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The reported length is the divisor for the progress percentage; a second stream
                // from openStream then reads the body.
                int fileLength = connection.getContentLength();
                String folderName = getString(R.string.folder_name);

                File file = new File(Environment.getExternalStorageDirectory()
                        + "/"
                        + folderName, name + ".mp3");

                if (!file.exists()) {
                    // Creates folder_name and any missing parents before the output stream opens
                    // the file.
                    file.getParentFile().mkdirs();
                }

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Example: for a 2,000,000 byte file, after 500,000 bytes the percent is
                    // 500,000 × 100 / 2,000,000 = 25; total is a long, so the product does not
                    // overflow for large files.
                    total += count;
                    // publishing the progress....
                    publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                downloadedPath = file.getAbsolutePath();

            } catch (Exception e) {
                // A failed download leaves no partial file and returns no path.
                new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.folder_name), name + ".mp3").delete();
                return "";
            }
            // onPostExecute plays the returned path when it is non-empty.
            return downloadedPath;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread, so the dialog can be updated directly.
            downloadDialog.setProgress(progress[0]);

        }

        @Override
        public void onPostExecute(Object result) {

            // A non-empty result is the saved path: the list is refreshed and the file plays. An
            // empty result, returned by the catch in doInBackground, shows the no_internet toast.
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            if (!result.equals("")) {
                surahAdapter.notifyDataSetChanged();
                playFile((String) result);
            } else {
                AppUtils.showToast(context, getString(R.string.no_internet));
            }
        }
    }

    /**
     * Plays a local file: releases the old player, rebuilds the adapter around currentIndex
     * without moving the list, prepares synchronously from the file descriptor and starts. It then
     * sets up the seek bar, total time, progress loop and a completion listener that moves to the
     * next track. If the file cannot be opened, fis stays null, getFD throws, and the outer catch
     * ends the call with nothing played.
     */
    public void playFile(String fname) {
        try {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fname);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            FileDescriptor fd = null;
            try {
                fd = fis.getFD();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (fd != null) {
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.reset();
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    int index = surahList.getFirstVisiblePosition();
                    View v1 = surahList.getChildAt(0);
                    int top = (v1 == null) ? 0 : v1.getTop();

                    surahAdapter = new SurahAdapter(QiratActivity.this, urls, surahNames, subtitles, currentIndex);
                    surahAdapter.notifyDataSetChanged();
                    surahList.setAdapter(surahAdapter);
                    surahList.setSelectionFromTop(index, top);

                    mediaPlayer.setDataSource(fd);
                    // Closing the stream right after setDataSource is allowed because the player
                    // keeps its own reference to the descriptor.
                    fis.close();
                    mediaPlayer.prepare();
                    prepared = true;

                    duration = mediaPlayer.getDuration();

                    mediaPlayer.start();

                    playPauseButton.setBackgroundResource(R.drawable.pause);

                    seekBar.setMax((int) duration);
                    setPlaybackPosition(mediaPlayer.getCurrentPosition());
                    seekBar.setProgress((int) playbackPosition);
                    getHandler().postDelayed(progressUpdater, 100);

                    // Unlike the padded current time, the total uses %d:%d, so 125000 ms shows as
                    // 2:5.
                    String dur = String.format("%d:%d",
                            TimeUnit.MILLISECONDS.toMinutes((long) duration),
                            TimeUnit.MILLISECONDS.toSeconds((long) duration) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration)));
                    totalTimeText.setText(dur);

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer p) {
                            try {

                                // Advances with wrap-around, e.g. 3 tracks with currentIndex 2
                                // step to 3 and wrap to track 0; playSurahStream then chooses the
                                // saved copy or a stream.
                                currentIndex = currentIndex + 1;
                                int pos = 0;
                                if (currentIndex < urls.size()) {
                                    pos = currentIndex;
                                } else {
                                    currentIndex = 0;
                                }
                                String url = "" + urls.get(pos);
                                String fileName = "" + urls.get(pos);
                                fileName = fileName.replaceAll("[htt://+/,.]", "");

                                playSurahStream(url, fileName);
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    prepared = false;
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Common entry for changing track: sets currentIndex to 0 when it is past the end, rebuilds
     * the adapter with it while keeping the scroll position, then strips the file name with the
     * dot included and plays a saved copy with playFile or, online, streams the URL through
     * PlaybackTask; with neither, a toast asks the user to check the connection.
     */
    public void playSurahStream(String url, String fileName) {
        try {
            if (currentIndex >= urls.size()) {
                currentIndex = 0;
            }
            int index = surahList.getFirstVisiblePosition();
            View v1 = surahList.getChildAt(0);
            int top = (v1 == null) ? 0 : v1.getTop();


            surahAdapter = new SurahAdapter(this, urls, surahNames, subtitles, currentIndex);
            surahAdapter.notifyDataSetChanged();
            surahList.setAdapter(surahAdapter);
            surahList.setSelectionFromTop(index, top);

            String folderName = getString(R.string.folder_name);
            fileName = fileName.replaceAll("[htt://+/,.]", "");
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/"
                    + folderName, fileName + ".mp3");
            if (file.exists()) {
                playFile(file.getAbsolutePath());
            } else {
                boolean networkAvailable = isNetworkAvailable();
                if (networkAvailable) {
                    new PlaybackTask().execute(url);
                } else {
                    AppUtils.showToast(this, "Please check your internet connection.");
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Prepares a stream off the UI thread behind a Buffering dialog that Back cannot close, then
     * starts playback and the progress loop in onPostExecute.
     */
    public class PlaybackTask extends AsyncTask<Object, Object, Object> {

        /**
         * Created together with the task in playSurahStream and shown in onPreExecute.
         */
        public ProgressDialog progressDialog = new ProgressDialog(QiratActivity.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Buffering...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String value = (String) params[0];
            try {
                // The old player is released on the worker thread before a new one prepares the
                // URL; prepare blocks here until the stream is ready.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.reset();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // An IOException here is only logged; the prepare that follows then throws
                // IllegalStateException and the catch below sets prepared to false.
                try {
                    mediaPlayer.setDataSource(value);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }
            return prepared;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // cancel closes the dialog whether or not preparation succeeded.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            try {
                duration = mediaPlayer.getDuration();
                mediaPlayer.start();
                playPauseButton.setBackgroundResource(R.drawable.pause);

                seekBar.setMax((int) duration);
                QiratActivity.setPlaybackPosition(mediaPlayer.getCurrentPosition());
                seekBar.setProgress((int) playbackPosition);
                QiratActivity.getHandler().postDelayed(progressUpdater, 100);

                String dur = String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes((long) duration),
                        TimeUnit.MILLISECONDS.toSeconds((long) duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration)));
                totalTimeText.setText(dur);

                // Streamed tracks finish through PlaybackCompletionListener, which is given this
                // task.
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            } catch (Exception e) {
            }
        }


    }

    //For Back button
    @Override
    public void onBackPressed() {
        // Releases and clears the player before leaving, which also stops progressUpdater on its
        // next tick since it runs only while the field is non-null.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        // Playback is paused, not resumed automatically on return; the play button resumes it.
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    //For Destroying
    @Override
    public void onDestroy() {
        // Unregisters the call-state listener set up in onCreate, then releases the shared player
        // and clears the static field so progressUpdater stops.
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null && phoneStateListener != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        // onPause and onStop both pause only while isPlaying is true, so the second of them does
        // nothing.
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 99, while write access is still missing it asks again with the same
        // code; once granted it resumes with playOrDownload for currentIndex.
        if (requestCode == 99) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                return;
            }
            playOrDownload(currentIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads ads, so a banner is picked again and, online, fresh
        // ad data is fetched.
        loadAds();
    }

    @Override
    public void onClick(View view) {
        // Only the share view id is handled: it opens this app's own store listing, falling back
        // to the web listing when no app handles market: URIs.
        switch (view.getId()) {
            case R.id.imageview_share: {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")));
                }
            }
            break;
            default:
                break;

        }
    }
}
