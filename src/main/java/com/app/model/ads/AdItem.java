package com.app.model.ads;

/**
 * One promoted app.
 */
public class AdItem {
    public String appName;
    public String iconUrl;
    public String packageName;
}
