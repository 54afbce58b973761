/*
 * Shows the verses held in ParentActivity's static list in a ViewPager, one page each, and lets
 * the user swipe or use previous and next buttons. The starting page comes from the launching
 * intent's "index" and "from" extras. currentIndex is the shared position: the buttons change it,
 * and onPageSelected writes swipes back into it. The screen also loads interstitial ads and offers
 * a share button that sends a text message through the system chooser.
 */
package com.evtavio.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evtavio.tariq_bayan_collection.R;

import core.app.adapter.VersePagerAdapter;
import com.app.model.Verse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailActivity extends ParentActivity implements ViewPager.OnPageChangeListener {
    public ViewPager reviewPager;
    public InterstitialAd interstitialAd;
    public AdRequest adRequest;
    public int currentIndex;

    public int scrollState;
    public ImageView shareImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstial));
        adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    if (interstitialAd != null) {
                        interstitialAd.show();
                    }
                }

            }
        });
        // Replaces the interstitialAd field with a fresh instance, so the field stops pointing at
        // the ad loaded just above.
        setupInterstitialAd();

        ImageView imageViewPrevious = findViewById(R.id.imageViewPrevious);
        ImageView imageViewForward = findViewById(R.id.imageViewForward);
        // Verses are shared through the static list on ParentActivity. The pager only gets an
        // adapter when that list is non-empty.
        ArrayList<Verse> allVerses = ParentActivity.verses;

        reviewPager = findViewById(R.id.reviewpager);
        if (allVerses != null && allVerses.size() > 0) {
            VersePagerAdapter adapter = new VersePagerAdapter(this, ParentActivity.verses);
            reviewPager.setAdapter(adapter);
        }

        reviewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        reviewPager.setOnPageChangeListener(this);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with a "from" string, since both values are read
        // without null checks; a missing "index" reads as 0.
        currentIndex = extras.getInt("index");
        String from = extras.getString("from");

        // When coming from "splash", the index is used directly as the page. Otherwise the page is
        // worked out from the verse's offsets and ayatCount.
        if (from.equals("splash")) {

            reviewPager.setCurrentItem(currentIndex, true);
        } else {
            ArrayList<Verse> verses = ParentActivity.verses;
            if (verses != null && verses.size() > 0) {

                String offsets = ParentActivity.verses.get(currentIndex).offsets;

                // The regex drops spaces around each comma, so "3 , 7,12" splits into "3", "7" and
                // "12". The same currentIndex picks both the verse and its offset entry, and
                // parseInt throws on any non-numeric entry.
                List<String> paraOffsets = Arrays.asList(offsets.split("\\s*,\\s*"));
                int offset = Integer.parseInt(paraOffsets.get(currentIndex));
                // Example: with currentIndex 1, offsets "3, 7, 12" and ayatCount 20, offset is 7 and the
                // page is 20 - 7 = 13.
                int pos = ParentActivity.verses.get(currentIndex).ayatCount - offset;
                reviewPager.setCurrentItem(pos, true);

            }
        }
        shareImage = findViewById(R.id.imageShare);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Clears the shared-to activity from this task when the task is reset.
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hi, I would like to share you an useful app: Quran for Hafiz.\n"
                        + "https://play.google.com/store/apps/details?id=com.example.sharedapp&hl=eng");

                DetailActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share link!"));
            }
        });

        imageViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one page from currentIndex. When the page actually changes,
                // onPageSelected stores the new position in currentIndex again.
                currentIndex--;
                reviewPager.setCurrentItem(currentIndex, true);
            }
        });
        imageViewForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex++;
                reviewPager.setCurrentItem(currentIndex, true);
            }
        });
    }

    // Refreshes the adapter once scrolling comes to rest, unless the pager was settling
    @Override
    public void onPageScrollStateChanged(int state) {
        // scrollState still holds the state from the previous call. An IDLE that follows SETTLING,
        // such as after a fling or an animated setCurrentItem, skips the refresh; an IDLE that
        // follows DRAGGING triggers it.
        if (state == ViewPager.SCROLL_STATE_IDLE && scrollState != ViewPager.SCROLL_STATE_SETTLING) {
            reviewPager.getAdapter().notifyDataSetChanged();
        }
        // Recorded after the check so the next call can compare against this state.
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex in step with swipes, so the buttons move relative to the page on
        // screen.
        currentIndex = position;

    }

    /**
     * Always stores a new InterstitialAd in the field. It only sets a unit id and loads when the
     * inherited interstitialAdId is non-empty, and the listener shows the ad once it has loaded.
     */
    public void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        if (interstitialAdId != null && !interstitialAdId.isEmpty()) {
            interstitialAd.setAdUnitId(interstitialAdId);
            adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        if (interstitialAd != null) {
                            interstitialAd.show();
                        }
                    }
                }

            });
            // This check only shows an ad that is already loaded at this moment. A second loadAd
            // then follows with the same request.
            if (interstitialAd != null && interstitialAd.isLoaded()) {

                interstitialAd.show();
            }
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
