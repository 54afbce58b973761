package b.d.b.a.a.o;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * The app's message and surah-data helpers.
 */
public class AppUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The translated name of every sura in the parser's document, in document order.
     */
    public static ArrayList<String> readSuraTranslations(XmlResourceParser parser) {
        ArrayList<String> translations = new ArrayList<>();
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("sura")) {
                    translations.add(parser.getAttributeValue(null, "translation"));
                }
            }
        } catch (Exception e) {
        }
        return translations;
    }
}
