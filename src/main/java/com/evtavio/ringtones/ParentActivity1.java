package com.evtavio.ringtones;

import com.app.model.Verse;

import java.util.ArrayList;

/**
 * Holds the pages ReadQuranActivity builds for the chosen surah, for DetailActivity to show.
 */
public class ParentActivity1 {
    public static ArrayList<Verse> verses;
}
