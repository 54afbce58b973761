package app.naat.model.audio;

/**
 * One recording of a naat collection or a lecture.
 */
public class NaatItem {
    public String url;
    public String title;
}
