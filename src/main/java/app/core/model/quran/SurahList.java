package app.core.model.quran;

import java.util.ArrayList;

/**
 * The body of read_quran_api.json.
 */
public class SurahList {
    public ArrayList<Surah> surahs;
}
