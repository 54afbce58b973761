package app.core.model.quran;

/**
 * A surah to read: page i is baseUrl + prefix + i + extension, for i from 1 to ayatCount, and
 * offsets holds the page at which each para starts.
 */
public class Surah {
    public String name;
    public String ayatCount;
    public String baseUrl;
    public String prefix;
    public String extension;
    public String offsets;
}
