/*
 * Builds one Verse entry per ayah of the surah chosen on an earlier screen and stores them in the
 * shared ParentActivity.verses list, reading surah data from the static SelectQuranActivity.surahs
 * list, which must already be filled. The screen itself shows a fixed list of thirty Arabic
 * headings. Tapping a row opens DetailActivity with that row's position. The toolbar's rating and
 * share icons both go through onClick, which opens the app's store listing or a plain-text share.
 */
package com.evtavio.ringtones;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import b.app.adapter.VerseAdapter;
import com.app.model.Verse;

import com.evtavio.tariq_bayan_collection.R;

import java.util.ArrayList;

/**
 * Relies on ParentActivity for attachBaseLayout, titleView and the static verses list, and acts as
 * the click listener for its own toolbar icons.
 */
@SuppressWarnings("deprecation")
public class ReadQuranActivity extends ParentActivity implements View.OnClickListener {
	public ImageView ratingButton, shareButton;
	/**
	 * Wired to onClick but hidden straight away in onCreate, and onClick has no branch for its id,
	 * so a tap does nothing.
	 */
	public ImageView adsImageView;
	/**
	 * Built over paraNames, not over the verses list assembled in onCreate.
	 */
	public VerseAdapter adapter;
	/**
	 * Row labels for the list; a row's index in this array is the "index" value sent to
	 * DetailActivity.
	 */
	public String[] paraNames = new String[]{"\u0627\u0644\u0645",
			"\u0633\u064e\u064a\u064e\u0642\u064f\u0648\u0644\u064f",
			"\u062a\u0650\u0644\u0652\u0643\u064e \u0627\u0644\u0631\u064f\u0651\u0633\u064f\u0644\u064f",
			"\u0644\u064e\u0646\u0652 \u062a\u064e\u0646\u064e\u0627\u0644\u064f\u0648\u0627",
			"\u0648\u064e\u0627\u0644\u0652\u0645\u064f\u062d\u0652\u0635\u064e\u0646\u064e\u0627\u062a\u064f",
			"\u0644\u064e\u0627 \u064a\u064f\u062d\u0650\u0628\u064f\u0651 \u0627\u0644\u0644\u064e\u0651\u0647\u064f",
			"\u0648\u064e\u0625\u0650\u0630\u064e\u0627 \u0633\u064e\u0645\u0650\u0639\u064f\u0648\u0627",
			"\u0648\u064e\u0644\u064e\u0648\u0652 \u0623\u064e\u0646\u064e\u0651\u0646\u064e\u0627",
			"\u0642\u064e\u0627\u0644\u064e \u0627\u0644\u0652\u0645\u064e\u0644\u064e\u0623\u064f",
			"\u0648\u064e\u0627\u0639\u0652\u0644\u064e\u0645\u064f\u0648\u0627",
			"\u064a\u064e\u0639\u0652\u062a\u064e\u0630\u0650\u0631\u064f\u0648\u0646\u064e",
			"\u0648\u064e\u0645\u064e\u0627 \u0645\u0650\u0646\u0652 \u062f\u064e\u0627\u0628\u064e\u0651\u0629\u064d",
			"\u0648\u064e\u0645\u064e\u0627 \u0623\u064f\u0628\u064e\u0631\u0650\u0651\u0626\u064f",
			"\u0631\u064f\u0628\u064e\u0645\u064e\u0627",
			"\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u064e\u0651\u0630\u0650\u064a",
			"\u0642\u064e\u0627\u0644\u064e \u0623\u064e\u0644\u064e\u0645\u0652",
			"\u0627\u0642\u0652\u062a\u064e\u0631\u064e\u0628\u064e",
			"\u0642\u064e\u062f\u0652 \u0623\u064e\u0641\u0652\u0644\u064e\u062d\u064e",
			"\u0648\u064e\u0642\u064e\u0627\u0644\u064e \u0627\u0644\u064e\u0651\u0630\u0650\u064a\u0646\u064e",
			"\u0623\u064e\u0645\u064e\u0651\u0646\u0652 \u062e\u064e\u0644\u064e\u0642\u064e",
			"\u0627\u062a\u0652\u0644\u064f \u0645\u064e\u0627 \u0623\u064f\u0648\u062d\u0650\u064a\u064e",
			"\u0648\u064e\u0645\u064e\u0646\u0652 \u064a\u064e\u0642\u0652\u0646\u064f\u062a\u0652",
			"\u0648\u064e\u0645\u064e\u0627 \u0644\u0650\u064a\u064e",
			"\u0641\u064e\u0645\u064e\u0646\u0652 \u0623\u064e\u0638\u0652\u0644\u064e\u0645\u064f",
			"\u0625\u0650\u0644\u064e\u064a\u0652\u0647\u0650 \u064a\u064f\u0631\u064e\u062f\u064f\u0651",
			"\u062d\u0645", "\u0642\u064e\u0627\u0644\u064e \u0641\u064e\u0645\u064e\u0627 \u062e\u064e\u0637\u0652\u0628\u064f\u0643\u064f\u0645\u0652",
			"\u0642\u064e\u062f\u0652 \u0633\u064e\u0645\u0650\u0639\u064e \u0627\u0644\u0644\u064e\u0651\u0647\u064f",
			"\u062a\u064e\u0628\u064e\u0627\u0631\u064e\u0643\u064e \u0627\u0644\u064e\u0651\u0630\u0650\u064a",
			"\u0639\u064e\u0645\u064e\u0651 \u064a\u064e\u062a\u064e\u0633\u064e\u0627\u0621\u064e\u0644\u064f\u0648\u0646\u064e "};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tries to put this screen inside the shared base layout's content_frame; if any step
		// throws, the layout becomes the whole content view, so the findViewById calls below look
		// up the same ids either way.
		try {
			ParentActivity.attachBaseLayout(this);
			ViewGroup content = findViewById(R.id.content_frame);
			getLayoutInflater().inflate(R.layout.activity_read_quran, content, true);
		} catch (Exception e) {
			setContentView(R.layout.activity_read_quran);
		}

		// Any failure while building the list, such as a bad surah index or a non-numeric count,
		// is swallowed so the screen still opens.
		try {
			// With no extras at all, the verses list is left as it was.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Bundle.getInt returns 0 when the key is missing, so the first surah is used.
				int surahIndex = extras.getInt("index");
				// Replaces the shared list instead of appending to it, so entries from a
				// previously opened surah do not remain.
				ParentActivity.verses = new ArrayList<Verse>();
				// The count is stored as text; if parsing throws, verses stays as the empty list
				// just created.
				int ayatCount = Integer.parseInt(SelectQuranActivity.surahs.get(surahIndex).ayatCount);

				// One entry per ayah, from the last one down to the first
				for (int i = ayatCount; i >= 0; i--) {
					// Index 0 is skipped, so ayah numbers run from ayatCount down to 1. For
					// example, a count of 7 adds entries for ayahs 7 through 1, and verses.get(0)
					// is the last ayah.
					if (i != 0) {
						// The URL is baseUrl + prefix + the unpadded ayah number + extension; for
						// ayah 12 that gives baseUrl, then prefix, then "12", then extension.
						String pageUrl = SelectQuranActivity.surahs.get(surahIndex).baseUrl + SelectQuranActivity.surahs.get(surahIndex).prefix + i + SelectQuranActivity.surahs.get(surahIndex).extension;
						Verse verse = new Verse();
						verse.url = pageUrl;
						// Every entry carries the same surah-level name, count and offsets; only
						// the URL differs from one entry to the next.
						verse.name = SelectQuranActivity.surahs.get(surahIndex).name;
						verse.ayatCount = ayatCount;
						verse.offsets = SelectQuranActivity.surahs.get(surahIndex).offsets;
						ParentActivity.verses.add(verse);
					}
				}
			}
		} catch (Exception e) {
		}

		ratingButton = findViewById(R.id.imageViewRating);
		shareButton = findViewById(R.id.imageViewShare);

		ratingButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		adsImageView = findViewById(R.id.imageview_ads);
		adsImageView.setOnClickListener(this);
		adsImageView.setVisibility(View.GONE);

		shareButton.setVisibility(View.VISIBLE);

		// titleView is inherited from ParentActivity.
		titleView.setText("Read Quran");

		ListView paraList = findViewById(R.id.gridView1);

		adapter = new VerseAdapter(ReadQuranActivity.this, paraNames);
		paraList.setAdapter(adapter);

		paraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ReadQuranActivity.this, DetailActivity.class);
				// The position is passed as an int under "index", together with the fixed tag
				// "main" under "from".
				intent.putExtra("index", position);
				intent.putExtra("from", "main");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. Views without a case, such as the ads image, fall through with no
		// action.
		switch (v.getId()) {
			case R.id.imageViewRating:
				// The market: scheme is handled by an installed store app. If none can handle it,
				// ActivityNotFoundException triggers the web listing below for the same package.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=eng"));
					startActivity(browserIntent);
				}
				break;

			case R.id.imageViewShare:
				String appPackageName = getPackageName();
				// The shared text embeds a store link built from this app's own package name.
				String shareBody = "Please install this usefull application. Thanks\n\nhttp://play.google.com/store/apps/details?id=" + appPackageName;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				share.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(share);
				break;
		}
	}
}
