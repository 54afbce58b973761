package com.evtavio.ringtones;

import android.os.Bundle;

import b.app.model.naat.Naat;

/**
 * Plays the lecture chosen in SelectBayansActivity with the naat player.
 */
public class PlayBayanActivity extends PlayNaatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(categoryName);
    }

    @Override
    public Naat getCollection(int position) {
        return SelectBayansActivity.bayans.get(position);
    }
}
