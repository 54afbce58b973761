package com.app.model;

/**
 * One page of a surah: its image url, the surah name, the page count and the comma-separated
 * page number at which each para starts.
 */
public class Verse {
    public String url;
    public String name;
    public int ayatCount;
    public String offsets;
}
