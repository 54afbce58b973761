package com.app.model.reciters;

import java.util.List;

/**
 * A reciter or a translation: its recordings are baseUrl/NNN.mp3 for each number in surahNumbers.
 */
public class Reciter {
    public String id;
    public String name;
    public String image;
    public String count;
    public String server;
    public String letter;
    public String url;
    public String language;
    public String description;
    public String imageUrl;
    public String folderName;
    public String surahNumbers;
    public String baseUrl;
    public List<String> surahUrls;
}
