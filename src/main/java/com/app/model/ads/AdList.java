package com.app.model.ads;

import java.util.ArrayList;

/**
 * The promoted apps, as in appAds.json.
 */
public class AdList {
    public ArrayList<AdItem> ads;
}
