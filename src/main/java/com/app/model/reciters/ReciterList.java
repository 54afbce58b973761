package com.app.model.reciters;

import java.util.ArrayList;

/**
 * The body of quran_reciters_api.json and quran_translations_api.json.
 */
public class ReciterList {
    public ArrayList<Reciter> reciters;
}
