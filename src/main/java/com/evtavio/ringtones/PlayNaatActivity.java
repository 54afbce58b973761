/*
 * Plays the audio items of one collection chosen on the previous screen, either by streaming each
 * item from its URL or by playing a saved copy from external storage, and downloads items on
 * request. onCreate fills items from the static collection list and wires up the list, the
 * transport buttons, the seek bar and a call-state listener. List taps and the Next and Previous
 * buttons go through playStream, which hands a local copy to playFile and a URL to
 * StreamPrepareTask. Both playback routes replace the single static MediaPlayer, set the seek bar
 * and time labels, and start the static progressUpdater, which polls the player every 100 ms until
 * the player is set to null. Downloads run in DownloadTask and end in playFile, lifecycle
 * callbacks pause or release the player, and the screen also shows an interstitial ad and a house
 * banner built from asset JSON cached in preferences.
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

import app.naat.adapter.CompletionListener;
import app.naat.adapter.NaatListAdapter;
import com.app.model.ads.AdItem;
import com.app.model.ads.AdList;
import app.naat.model.audio.NaatItem;
import b.app.model.naat.Naat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import b.d.b.a.a.o.AppUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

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
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the player, the views and the current track index in fields. The player, seek bar, time
 * labels, play button and handler are static so that the static progressUpdater can reach them
 * without a reference to the activity.
 */
public class PlayNaatActivity extends ParentActivity implements View.OnClickListener {


    public ProgressDialog loadingDialog;
    public RelativeLayout adsLayout;
    public ImageView closeImage;
    /**
     * Shared handler on which progressUpdater posts itself again after each run.
     */
    public static Handler handler = new Handler();
    /**
     * Last polled playback position in milliseconds, copied into the seek bar's progress.
     */
    public static double currentPosition = 0;
    public static TextView totalTimeView;
    public static TextView currentTimeView;
    public static ImageButton playPauseButton;
    public ImageButton nextButton;
    public ImageButton previousButton;
    /**
     * A second copy of the polled position, read by progressUpdater for the elapsed-time label.
     */
    public static double playbackPosition = 0.0;
    /**
     * Polls the player every 100 ms, copying its position into the seek bar and the elapsed label,
     * then posts itself again. The loop stops by itself once mediaPlayer is null, as after
     * onBackPressed or onDestroy. Any exception also ends it, because the repost sits inside the
     * try. Example: 125000 ms is 2 minutes, and 125 - 120 = 5 seconds remain, so the label shows
     * "02 : 05".
     */
    public static Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) currentPosition);

                    playbackPosition = mediaPlayer.getCurrentPosition();
                    currentTimeView.setText(String.format("%02d : %02d", TimeUnit.MILLISECONDS.toMinutes((long) playbackPosition),
                            TimeUnit.MILLISECONDS.toSeconds((long) playbackPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) playbackPosition))));
                    handler.postDelayed(this, 100);
                }
            } catch (Exception e) {

            }

        }
    };
    public ArrayList<NaatItem> items;
    /**
     * Null until the first prepare, then true after a successful prepare and false after a failed
     * one.
     */
    public static Boolean prepared = null;
    public static SeekBar seekBar;
    public ListView naatList;
    public NaatListAdapter naatAdapter;
    public TextView titleText;
    /**
     * Path of the last completed download; a later failed download returns an empty string without
     * clearing it.
     */
    public String downloadedPath = "";
    /**
     * Set to true by Next and Previous just before the check that reads it.
     */
    public boolean autoAdvance = false;
    /**
     * Index into items of the track being played, passed to each new adapter. It starts at 115
     * until a track is chosen, so Next from there moves to 116, which wraps to 0 unless the list
     * has more than 116 items.
     */
    public int currentIndex = 115;
    /**
     * Position of the chosen collection in the static list, read from the "pos" extra.
     */
    public int startIndex = 0;
    /**
     * Together with clickCount, counts list taps. The first tap sets the count to 0, and the count
     * falls back to 0 whenever it reaches 5, so it cycles 0, 1, 2, 3, 4.
     */
    public boolean firstClick = true;
    public int clickCount = 0;
    /**
     * The one player shared by all instances. Both playback routes release the old player and
     * store a fresh one here, and null means there is no player, which also stops progressUpdater.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Length of the current track in milliseconds, used as the seek bar's maximum.
     */
    public static double duration = 0.0;
    /**
     * Created for each download in playOrDownload and read by DownloadTask for progress and
     * dismissal, so it must exist before the task runs.
     */
    public ProgressDialog downloadDialog;
    public PhoneStateListener phoneStateListener;
    /**
     * Marks that the call listener, not the user, paused playback, so a return to idle resumes
     * only in that case.
     */
    public boolean pausedForCall = false;

    /**
     * Name of the chosen collection, handed to every adapter built on this screen.
     */
    public String categoryName = "";

    public static Handler getHandler() {
        return handler;
    }

    /**
     * The collection whose items this screen plays: a naat collection here, a lecture in
     * PlayBayanActivity.
     */
    public Naat getCollection(int position) {
        return SelectNaatKhuwanActivity.naats.get(position);
    }

    /**
     * Stores the position and returns it; used right after start so the seek bar begins at the
     * position the player reports.
     */
    public static double setCurrentPosition(double position) {
        currentPosition = position;
        return currentPosition;
    }

    /**
     * Builds an interstitial for the ad unit id kept on ParentActivity and shows it as soon as it
     * finishes loading. With a null or empty id, nothing is requested.
     */
    public void loadAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
        String adUnitId = ParentActivity.interstitialAdId;
        if (adUnitId != null && !adUnitId.isEmpty()) {
            interstitialAd.setAdUnitId(ParentActivity.interstitialAdId);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // show the interstitial as soon as it is loaded
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
        }
    }

    /**
     * Order matters here. The base layout and content must be inflated before any findViewById
     * call, and items must be filled before the adapter is built, since the adapter is given that
     * same list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            attachBaseLayout(PlayNaatActivity.this);
            ViewGroup contentFrameLayout = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_qirat, contentFrameLayout, true);
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(true);
            titleView.setText("Listen Naat");
            closeImage = findViewById(R.id.img_close);
            adsLayout = findViewById(R.id.ly_adds);

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adsLayout.setVisibility(View.GONE);
                }
            });
            Bundle extras = getIntent().getExtras();

            loadAd();
            items = new ArrayList<NaatItem>();
            if (extras != null) {
                // A missing "pos" extra turns into the string "null", which parseInt rejects. The
                // exception lands in the outer catch, which shows the error dialog.
                startIndex = Integer.parseInt("" + extras.getString("pos"));
                // items is a separate list that holds the collection's entries, so the Next,
                // Previous and completion indices all refer to it.
                items.addAll(getCollection(startIndex).items);
                categoryName = getCollection(startIndex).name;
            }
            // The player field is static, so a player left by an earlier instance is paused and
            // released before a new one is stored.
            try {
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
                // A failure while replacing the player shows the exception text, and setup then
                // carries on.
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayNaatActivity.this);
                builder.setTitle("Error!");
                builder.setMessage("Encountered Exception: " + e.toString());
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }

            naatList = findViewById(R.id.surahList);
            titleText = findViewById(R.id.surahText);
            // The adapter receives currentIndex so it can mark the current row; every later redraw
            // builds a new adapter with the updated index.
            naatAdapter = new NaatListAdapter(this, items, currentIndex, categoryName);
            naatList.setAdapter(naatAdapter);

            Toolbar toolbar = this.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_launcher);

            // setup media bar
            playPauseButton = findViewById(R.id.surahmediabarplaypause);
            playPauseButton.setBackgroundResource(R.drawable.play);
            seekBar = findViewById(R.id.mSeekbar1);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (mediaPlayer != null) {
                        // Only user drags seek the player. onProgressChanged also fires for
                        // progressUpdater's setProgress calls, but those arrive with fromUser
                        // false, so playback does not seek back into itself.
                        if (fromUser) {
                            mediaPlayer.seekTo(progress);
                        }
                    }
                }
            });

            playPauseButton.setOnClickListener(playPauseListener);
            totalTimeView = findViewById(R.id.surahmediabartotaltime);
            currentTimeView = findViewById(R.id.surahmediabarcurranttime);
            // The player made above is released before it is replaced.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            seekBar.setClickable(false);
            nextButton = findViewById(R.id.surahmediabarnext);
            previousButton = findViewById(R.id.surahmediabarprevious);
            // Redraws the list, keeping the first visible row and its pixel offset, then moves to
            // the next index and plays it. Past the end it wraps: with 4 items, index 3 becomes 4,
            // which is reset to 0.
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {


                    int index = naatList.getFirstVisiblePosition();
                    naatList.smoothScrollToPosition(index + 1);
                    View v = naatList.getChildAt(0);
                    int top = (v == null) ? 0 : (v.getTop());

                    autoAdvance = true;
                    // The adapter is rebuilt here before currentIndex changes; playStream rebuilds
                    // it again with the new index.
                    naatAdapter = new NaatListAdapter(PlayNaatActivity.this, items, currentIndex, categoryName);
                    naatAdapter.notifyDataSetChanged();
                    naatList.setAdapter(naatAdapter);
                    naatList.setSelectionFromTop(index, top);


                    if (autoAdvance) {
                        try {
                            currentIndex++;
                            if (currentIndex < items.size()) {
                            } else {
                                currentIndex = 0;

                            }
                            String url = "" + items.get(currentIndex).url;
                            String fileName = "" + items.get(currentIndex).url;
                            // derive the local file name from the URL
                            fileName = fileName.replaceAll("[htt://+/,]", "");

                            playStream(url, fileName);

                            // The title is set after playStream returns. For a URL, playback
                            // itself starts later, when StreamPrepareTask finishes.
                            titleText.setText(items.get(currentIndex).title);
                        } catch (Exception e) {

                        }
                    }
                }
            });
            // Does the same redraw as Next, then steps back one. Any index outside the list resets
            // to 0 rather than to the last item, so Previous on the first track stays on it: 0
            // becomes -1, which is reset to 0.
            previousButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {


                    int index = naatList.getFirstVisiblePosition();
                    naatList.smoothScrollToPosition(index + 1);
                    View v = naatList.getChildAt(0);
                    int top = (v == null) ? 0 : (v.getTop());
                    autoAdvance = true;
                    naatAdapter = new NaatListAdapter(PlayNaatActivity.this, items, currentIndex, categoryName);
                    naatAdapter.notifyDataSetChanged();
                    naatList.setAdapter(naatAdapter);
                    naatList.setSelectionFromTop(index, top);
                    if (autoAdvance) {
                        try {
                            currentIndex--;
                            if (currentIndex >= 0 && currentIndex < items.size()) {
                            } else {
                                currentIndex = 0;

                            }
                            String url = "" + items.get(currentIndex).url;
                            String fileName = "" + items.get(currentIndex).url;
                            fileName = fileName.replaceAll("[htt://+/,]", "");

                            playStream(url, fileName);

                            titleText.setText(items.get(currentIndex).title);
                        } catch (Exception e) {

                        }
                    }
                }
            });
            // Ringing and an active call both pause playback and set pausedForCall. A return to
            // idle restarts a track only if this listener paused it, so a track the user paused
            // stays paused.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        //Incoming call: Pause music
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                pausedForCall = true;
                            }
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        //Not in call: resume what the call paused
                        if (mediaPlayer != null) {
                            if (pausedForCall) {
                                mediaPlayer.start();
                                pausedForCall = false;
                            }
                        }
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        //A call is dialing, active or on hold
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
            // Registered here and unregistered in onDestroy with LISTEN_NONE.
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // A tap on the row's download view asks for storage permissions through Dexter and,
            // once all are granted, saves or plays the item through playPosition. A tap anywhere
            // else streams the item or plays its saved copy through playStream.
            naatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    clickCount++;
                    if (firstClick) {
                        firstClick = false;
                        clickCount = 0;
                    }
                    if (clickCount >= 5) {
                        clickCount = 0;
                    }
                    titleText.setText(items.get(position).title);
                    // Set before either branch, so playStream, the permission callback and
                    // onRequestPermissionsResult all work on the tapped row.
                    currentIndex = position;

                    if (view.getId() == R.id.download) {

                        Dexter.withActivity(PlayNaatActivity.this)
                                .withPermissions(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        if (report.areAllPermissionsGranted()) {
                                            // Runs only when every requested permission was
                                            // granted; otherwise the tap does nothing further.
                                            playPosition(position);
                                        }

                                        report.isAnyPermissionPermanentlyDenied();
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                        // Lets the system permission dialog continue without first
                                        // showing an explanation.
                                        token.continuePermissionRequest();
                                    }
                                }).check();
                    } else {
                        try {
                            String url = "" + items.get(position).url;
                            String fileName = "" + items.get(position).url;
                            fileName = fileName.replaceAll("[htt://+/,]", "");

                            playStream(url, fileName);

                        } catch (Exception e) {

                        }
                    }

                }
            });

        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayNaatActivity.this);
            builder.setTitle("Error!");
            builder.setMessage("Encountered Exception: " + e.toString());
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }

    }

    /**
     * Returns true as soon as any listed network reports CONNECTED. A missing manager, a null list
     * or any exception gives false.
     */
    public boolean isNetworkAvailable(Context ctx) {
        //check for network connectivity
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkInfo netInfo[] = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Scans all installed applications for an exact package-name match, skipping entries with a
     * null or empty name. setupAdBanner uses it to leave out ads for apps already on the device.
     */
    public boolean isAppInstalled(String packageName) {
        //Check for packageName
        boolean found = false;
        List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(
                PackageManager.GET_META_DATA);
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo app = apps.get(i);
            String tempPackageName = app.packageName;
            if (null != tempPackageName && !tempPackageName.isEmpty()) {
                if (tempPackageName.equals(packageName)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Sizes the buffer from available(), fills it with one read and decodes it as UTF-8. An
     * IOException is logged and returns null.
     */
    public String readAsset(String filename) {
        String json = null;

        try {
            InputStream is = getAssets().open(filename);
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
     * On first run, with no cached "appAdsData" preference, the asset file is parsed, cached and
     * shown. After that, and again on the first run, the cached JSON is parsed into
     * SelectNaatKhuwanActivity.appAds and the banner is rebuilt. Because onResume calls this, each
     * return to the screen reparses the list and brings back entries that setupAdBanner removed.
     */
    public void loadAds() {
        Gson jsonParser = new Gson();
        if (getPreference("appAdsData").equals("")) {
            String adsJsonData = readAsset("appAds.json");
            SelectNaatKhuwanActivity.appAds = jsonParser.fromJson(adsJsonData, AdList.class);
            savePreference("appAdsData", adsJsonData);
            setupAdBanner();
        }
        isNetworkAvailable(this);
        SelectNaatKhuwanActivity.appAds = jsonParser.fromJson(getPreference("appAdsData"), AdList.class);
        setupAdBanner();

    }

    /**
     * Picks one house ad to show. With more than one entry, it picks one at random; if that app is
     * already installed, the entry is removed and the method calls itself on the shorter list. The
     * process ends once it picks an app that is not installed or one entry remains. Example: with
     * 3 entries and an installed pick, the list drops to 2 and a new pick is made.
     */
    public void setupAdBanner() {
        ImageView img_icon = findViewById(R.id.img_icon);
        TextView tv_appName = findViewById(R.id.tv_appName);
        ImageView img_close = findViewById(R.id.img_close);
        RelativeLayout ly_adds = findViewById(R.id.ly_adds);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_adds.setVisibility(View.GONE);
            }
        });

        if (SelectNaatKhuwanActivity.appAds.ads.size() > 1) {
            Random rn = new Random();
            int randomRange = SelectNaatKhuwanActivity.appAds.ads.size();
            final int randomIndex = rn.nextInt(randomRange);
            // The recursive call below works on the same static list, so each removal shortens it
            // by one and the recursion is bounded by the list size.
            if (isAppInstalled(SelectNaatKhuwanActivity.appAds.ads.get(randomIndex).packageName)) {
                ly_adds.setVisibility(View.GONE);
                SelectNaatKhuwanActivity.appAds.ads.remove(randomIndex);
                setupAdBanner();

            } else {
                ly_adds.setVisibility(View.VISIBLE);
                AdItem ad = SelectNaatKhuwanActivity.appAds.ads.get(randomIndex);
                tv_appName.setText(ad.appName);
                // Picasso shows the placeholder until the icon arrives and loads the image into
                // the view asynchronously.
                RequestCreator iconRequest = Picasso.get().load(ad.iconUrl);
                iconRequest.placeholder(R.drawable.ic_android_black_24dp);
                iconRequest.into(img_icon, null);

                ly_adds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the ad's page in the store app, falling back to the web page when
                        // no app handles the market scheme.
                        Uri uri = Uri.parse("market://details?id=" + ad.packageName);

                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                                            ad.packageName + "&hl=en")));
                        }
                    }
                });
            }
        } else {
            // With exactly one entry, no random pick is made. An installed app is removed and the
            // banner hidden, without another call.
            if (SelectNaatKhuwanActivity.appAds.ads.size() > 0) {
                if (isAppInstalled(SelectNaatKhuwanActivity.appAds.ads.get(0).packageName)) {
                    ly_adds.setVisibility(View.GONE);
                    SelectNaatKhuwanActivity.appAds.ads.remove(0);
                } else {
                    ly_adds.setVisibility(View.VISIBLE);
                    AdItem ad = SelectNaatKhuwanActivity.appAds.ads.get(0);
                    tv_appName.setText(ad.appName);
                    RequestCreator iconRequest = Picasso.get().load(ad.iconUrl);
                    iconRequest.placeholder(R.drawable.ic_android_black_24dp);
                    iconRequest.into(img_icon, null);

                    ly_adds.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = Uri.parse("market://details?id=" + ad.packageName);

                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                                                ad.packageName + "&hl=en")));
                            }
                        }
                    });
                }
            } else {
                // An empty list hides the banner.
                ly_adds.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Plays a saved copy if one exists. Otherwise it starts DownloadTask behind a cancellable
     * progress dialog, or shows a toast when there is no network. The arguments to execute must
     * stay in the order fileName then url, because doInBackground reads them as params[0] and
     * params[1].
     */
    public void playOrDownload(String fileName, String url) {
        String folderName = PlayNaatActivity.this.getString(R.string.folder_name);
        File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName, fileName);
        if (file.exists()) {

            playFile(file.getAbsolutePath());
        } else {
            if (isNetworkAvailable()) {
                final DownloadTask downloadTask = new DownloadTask();
                downloadDialog = new ProgressDialog(context);
                downloadDialog.setTitle(getString(R.string.download_message));
                downloadDialog.setMessage(getString(R.string.wait));
                downloadDialog.setIndeterminate(false);
                // The dialog runs from 0 to 100, matching the whole percentages that DownloadTask
                // publishes.
                downloadDialog.setMax(100);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setProgress(0);
                downloadDialog.setCancelable(false);

                // Cancel interrupts the task and closes the dialog. A cancelled AsyncTask calls
                // onCancelled instead of onPostExecute, so nothing plays afterwards.
                downloadDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadTask.cancel(true);
                        downloadDialog.dismiss();
                    }
                });
                downloadDialog.show();
                downloadTask.execute(fileName, url);
            } else {
                AppUtils.showToast(context, getString(R.string.no_internet));
            }
        }


    }

    /**
     * Entry point for the download tap. A saved copy goes to playStream, which plays it from disk;
     * otherwise, with external storage mounted, playOrDownload fetches it. Any exception, such as
     * one from an out-of-range position, is swallowed.
     */
    public void playPosition(int position) {
        try {
            String folderName = PlayNaatActivity.this.getString(R.string.folder_name);

            String url = items.get(position).url;
            String fileName = items.get(position).url;
            fileName = fileName.replaceAll("[htt://+/,]", "");

            File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName, fileName);
            if (file.exists()) {

                playStream(url, fileName);

            } else {
                // Without mounted external storage nothing is saved or read.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    playOrDownload(fileName, url);
                } else {
                    AppUtils.showToast(context, getString(R.string.sd_card_not_found));
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Prepares the network stream off the UI thread, because prepare blocks until enough data is
     * buffered. A non-cancellable Buffering dialog covers the wait, and onPostExecute then starts
     * playback on the UI thread.
     */
    public class StreamPrepareTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Created together with the task, so each StreamPrepareTask has its own dialog.
         */
        public ProgressDialog preparingDialog = new ProgressDialog(PlayNaatActivity.this);

        @Override
        public Boolean doInBackground(String... strings) {
            try {

                // The old player is paused, reset and released, and a new one is stored before the
                // new source is set, so only one player exists at a time.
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
                try {
                    // If setDataSource throws an IOException, it is only logged, and the player
                    // reaches prepare without a source.
                    mediaPlayer.setDataSource(strings[0]);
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
        public void onPreExecute() {
            super.onPreExecute();
            preparingDialog.setMessage("Buffering...");
            preparingDialog.setCancelable(false);
            preparingDialog.show();
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {

            super.onPostExecute(aBoolean);
            if (preparingDialog.isShowing()) {

                preparingDialog.cancel();
            }
            try {
                // The duration sets the seek bar's range. For example, 125000 ms makes the total
                // label "2:5", because this format does not pad.
                duration = mediaPlayer.getDuration();
                mediaPlayer.start();
                playPauseButton.setBackgroundResource(R.drawable.pause);
                seekBar.setMax((int) duration);
                setCurrentPosition(mediaPlayer.getCurrentPosition());
                seekBar.setProgress((int) currentPosition);
                // Starts the polling loop that keeps the seek bar and the elapsed label moving.
                getHandler().postDelayed(progressUpdater, 100);
                String time = String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes((long) duration),
                        TimeUnit.MILLISECONDS.toSeconds((long) duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration))

                );
                totalTimeView.setText(time);
                mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            } catch (Exception e) {

            }

        }
    }

    /**
     * Common path for list taps and the transport buttons. It wraps an index past the end back to
     * 0 and redraws the list with the new index while keeping its scroll place. It then plays a
     * saved copy from disk, prepares the URL with StreamPrepareTask, or shows a toast when
     * offline.
     */
    public void playStream(String url, String fileName) {
        try {
            if (currentIndex >= items.size()) {
                currentIndex = 0;
            }
            // Saving the first visible row and its top offset, and restoring them after
            // setAdapter, keeps the list from jumping back to the top.
            int index = naatList.getFirstVisiblePosition();
            View firstChild = naatList.getChildAt(0);
            int top = (firstChild == null) ? 0 : (firstChild.getTop());
            naatAdapter = new NaatListAdapter(PlayNaatActivity.this, items, currentIndex, categoryName);
            naatAdapter.notifyDataSetChanged();
            naatList.setAdapter(naatAdapter);
            naatList.setSelectionFromTop(index, top);
            String folderName = PlayNaatActivity.this.getString(R.string.folder_name);
            // Stripping a name a second time changes nothing, since the removed characters are
            // already gone.
            fileName = fileName.replaceAll("[htt://+/,]", "");

            File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName, fileName);
            if (file.exists()) {

                playFile(file.getAbsolutePath());

            } else {
                if (isNetworkAvailable()) {
                    new StreamPrepareTask().execute(url);

                } else {
                    AppUtils.showToast(PlayNaatActivity.this, "Please check your internet connection.");
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Plays a file from disk synchronously on the calling thread. It opens the file, replaces the
     * static player, sets the file descriptor as the source, prepares and starts, then sets up the
     * seek bar, the labels, polling and auto-advance.
     */
    public void playFile(String mediaPath) {
        try {
            FileInputStream inputStream = null;
            try {
                // A missing file leaves inputStream null, so getFD throws and the outer catch ends
                // the call without playing.
                inputStream = new FileInputStream(mediaPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            FileDescriptor fd = null;
            try {
                fd = inputStream.getFD();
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
                    int index = naatList.getFirstVisiblePosition();
                    View v = naatList.getChildAt(0);
                    int top = (v == null) ? 0 : (v.getTop());
                    naatAdapter = new NaatListAdapter(PlayNaatActivity.this, items, currentIndex, categoryName);
                    naatAdapter.notifyDataSetChanged();
                    naatList.setAdapter(naatAdapter);
                    naatList.setSelectionFromTop(index, top);
                    mediaPlayer.setDataSource(fd);
                    // Closing the stream after setDataSource still lets the player read the file,
                    // because the player holds its own reference to the descriptor.
                    inputStream.close();

                    mediaPlayer.prepare();
                    prepared = true;
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.start();
                    playPauseButton.setBackgroundResource(R.drawable.pause);
                    seekBar.setMax((int) duration);
                    currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) currentPosition);
                    getHandler().postDelayed(progressUpdater, 100);

                    String time = String.format("%d:%d",
                            TimeUnit.MILLISECONDS.toMinutes((long) duration),
                            TimeUnit.MILLISECONDS.toSeconds((long) duration) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration))

                    );
                    totalTimeView.setText(time);
                    // Advances automatically when a track ends. currentIndex goes up by one and
                    // nextPosition follows it, but past the end both fall back to 0. With 3 items,
                    // finishing index 2 gives 3, which resets to 0 and plays the first item;
                    // finishing index 0 plays index 1.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {

                            try {

                                currentIndex++;
                                int nextPosition = 0;
                                if (currentIndex < items.size()) {
                                    nextPosition = currentIndex;
                                } else {
                                    currentIndex = 0;
                                }
                                String url = "" + items.get(nextPosition).url;
                                String fileName = "" + items.get(nextPosition).url;
                                fileName = fileName.replaceAll("[htt://+/,]", "");
                                playStream(url, fileName);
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

    // play pause button functionality
    public View.OnClickListener playPauseListener = new View.OnClickListener() {

        // Toggles the shared player and swaps the button icon to match. With no player, it only
        // creates a new one with no source, so a track must be chosen before anything plays.
        @Override
        public void onClick(View arg0) {

            if (null != mediaPlayer) {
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

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground, here and again in onStop,
        // so the play button can resume it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Releases the shared player and sets it to null before leaving, which also ends the
     * progressUpdater loop on its next run.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    /**
     * Unregisters the call listener with LISTEN_NONE so the telephony service stops calling into
     * this finished activity, then pauses and releases the shared player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null && phoneStateListener != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Handles the share view by opening this app's store page, using the web page when no app
     * handles the market scheme. Every other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageview_share:
                Uri uri = Uri.parse("market://details?id=" + PlayNaatActivity.this.getPackageName());

                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                                    PlayNaatActivity.this.getPackageName() + "&hl=en")));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code 99 must match the one passed to requestPermissions. While write permission is
     * still missing, the request is repeated with the same code; once it is granted, the current
     * track is played or downloaded through playPosition.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99: {
                if ((ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat
                            .requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    99);
                } else {
                    playPosition(currentIndex);
                }
                return;
            }
        }
    }

    /**
     * Downloads params[1] into the app folder on external storage under the name params[0],
     * reports progress as a whole percent, and returns the saved path, or an empty string on
     * failure.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public String doInBackground(String... params) {

            String fileName = params[0];
            String url = params[1];

            try {
                URL u = new URL(url);
                URLConnection connection = u.openConnection();
                // This first connection only supplies the content length; the data is read through
                // a second stream opened from the URL below.
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                String folderName = PlayNaatActivity.this.getString(R.string.folder_name);

                File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName, fileName);
                if (!file.exists()) {
                    // Creates the folder on the first download so FileOutputStream can open the
                    // file inside it.
                    file.getParentFile().mkdirs();
                }

                // input stream to read file
                InputStream input = new BufferedInputStream(u.openStream());

                // output stream to write file
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                // Reads in 1 KB chunks until read returns -1 at the end of the stream, publishing
                // progress before each chunk is written.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((int) (total * 100 / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // Also kept in the downloadedPath field of the activity.
                downloadedPath = file.getAbsolutePath();
            } catch (Exception e) {
                // A failed download leaves no partial file and returns no path.
                new File(Environment.getExternalStorageDirectory() + "/" + PlayNaatActivity.this.getString(R.string.folder_name), fileName).delete();
                return "";
            }

            return downloadedPath;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // onProgressUpdate runs on the UI thread, so the dialog can be updated directly.
            downloadDialog.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(String s) {
            // Runs on the UI thread after doInBackground. On success, the list is notified to
            // redraw and the file plays at once; on failure, the no-internet toast is shown.
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();

            }
            // An empty path means this download failed, so nothing is played.
            if (!s.equals("")) {
                naatAdapter.notifyDataSetChanged();
                playFile(s);
            } else {
                AppUtils.showToast(context, getString(R.string.no_internet));
            }
        }

        @Override
        public void onCancelled() {

        }
    }

    /**
     * Reloads the house ads each time the screen comes to the foreground, which also rebuilds the
     * banner.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadAds();
    }
}
