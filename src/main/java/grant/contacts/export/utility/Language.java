/*
 * Maps language names to locale codes and switches the app's language by changing the resources'
 * locale and restarting the current screen. getLanguages supplies a fixed table, and getLocale
 * looks a name up in it. The three changeLanguage overloads each perform the same switch for a
 * different activity type and mark the restart intent with RESTART_APP.
 */
package grant.contacts.export.utility;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import grant.contacts.export.ExportContactActivity;
import grant.contacts.export.ImportContactsActivity;
import grant.contacts.export.MenuActivity;

import java.util.ArrayList;
import java.util.Locale;

public class Language {

    /**
     * Serves as both the extra's key and its value, so a restarted activity can tell a language
     * restart from a normal launch by checking for the key.
     */
    public static final String RESTART_APP = "RESTART_APP";

    /**
     * One table row: NAME is the upper-case label that getLocale matches, and LOCALE is the code
     * passed to Locale.
     */
    public static class Data {  // Language
        public String NAME;
        public String LOCALE;

        public Data(String NAME, String LOCALE) {
            this.NAME = NAME;
            this.LOCALE = LOCALE;
        }
    }

    /**
     * Builds a new list of 48 entries on every call, with English first and the rest in
     * alphabetical order of name. "iw" and "in" are Java's older codes for Hebrew and Indonesian.
     */
    public static ArrayList<Data> getLanguages() {
        ArrayList<Data> data_languages = new ArrayList<>();

        data_languages.add(new Data("ENGLISH", "en"));
        data_languages.add(new Data("ALBANIAN", "sq"));
        data_languages.add(new Data("ARABIC", "ar"));
        data_languages.add(new Data("AZERBAIJANI", "az"));
        data_languages.add(new Data("BOSNIAN", "bs"));
        data_languages.add(new Data("BULGARIAN", "bg"));
        data_languages.add(new Data("CHINESE_SIMPLIFIED", "zh"));
        data_languages.add(new Data("CROATIAN", "hr"));
        data_languages.add(new Data("CZECH", "cs"));
        data_languages.add(new Data("DANISH", "da"));
        data_languages.add(new Data("DUTCH", "nl"));
        data_languages.add(new Data("ESTONIAN", "et"));
        data_languages.add(new Data("FILIPINO", "fil"));
        data_languages.add(new Data("FINNISH", "fi"));
        data_languages.add(new Data("FRENCH", "fr"));
        data_languages.add(new Data("GEORGIAN", "ka"));
        data_languages.add(new Data("GERMAN", "de"));
        data_languages.add(new Data("GREEK", "el"));
        data_languages.add(new Data("GUJARATI", "gu"));
        data_languages.add(new Data("HEBREW", "iw"));
        data_languages.add(new Data("HINDI", "hi"));
        data_languages.add(new Data("HUNGARIAN", "hu"));
        data_languages.add(new Data("INDONESIAN", "in"));
        data_languages.add(new Data("ITALIAN", "it"));
        data_languages.add(new Data("JAPANESE", "ja"));
        data_languages.add(new Data("KAZAKH", "kk"));
        data_languages.add(new Data("KOREAN", "ko"));
        data_languages.add(new Data("LATVIAN", "lv"));
        data_languages.add(new Data("LITHUANIAN", "lt"));
        data_languages.add(new Data("MALAY", "ms"));
        data_languages.add(new Data("MARATHI", "mr"));
        data_languages.add(new Data("NORWEGIAN", "nb"));
        data_languages.add(new Data("PERSIAN", "fa"));
        data_languages.add(new Data("POLISH", "pl"));
        data_languages.add(new Data("PORTUGUESE_PORTUGAL", "pt"));
        data_languages.add(new Data("ROMANIAN", "ro"));
        data_languages.add(new Data("RUSSIAN", "ru"));
        data_languages.add(new Data("SERBIAN", "sr"));
        data_languages.add(new Data("SLOVAK", "sk"));
        data_languages.add(new Data("SLOVENIAN", "sl"));
        data_languages.add(new Data("SPANISH", "es"));
        data_languages.add(new Data("SWEDISH", "sv"));
        data_languages.add(new Data("TAMIL", "ta"));
        data_languages.add(new Data("THAI", "th"));
        data_languages.add(new Data("TURKISH", "tr"));
        data_languages.add(new Data("UKRAINIAN", "uk"));
        data_languages.add(new Data("URDU", "ur"));
        data_languages.add(new Data("VIETNAMESE", "vi"));

        return data_languages;
    }
    /**
     * Case-insensitive linear search by name; for example, "french" gives "fr". An unknown or null
     * name matches nothing and falls back to "en".
     */
    public static String getLocale(String language) {
        String LOCALE_STRING = "en";
        ArrayList<Data> languages = getLanguages();
        for (Data object : languages) {
            if (object.NAME.equalsIgnoreCase(language)) {
                LOCALE_STRING = object.LOCALE;
                break;
            }
        }
        return LOCALE_STRING;
    }

    /**
     * Expects a locale code, such as one from getLocale, rather than a language name. It writes
     * the locale into the Configuration held by Resources and applies it. It then finishes the
     * activity and starts it again from its own launch intent, so the views are rebuilt in the new
     * language. The overridePendingTransition(0, 0) calls around finish and startActivity suppress
     * the close and open animations.
     */
    public static void changeLanguage(ExportContactActivity context, String selected_language) {
        Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(selected_language);
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        context.overridePendingTransition(0, 0);
        context.finish();
        context.overridePendingTransition(0, 0);
        // Reusing the launch intent keeps its original extras for the new instance.
        Intent intent = context.getIntent();
        intent.putExtra(RESTART_APP, RESTART_APP);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    /**
     * Same steps as the overload above, for ImportContactsActivity.
     */
    public static void changeLanguage(ImportContactsActivity context, String selected_language) {
        Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(selected_language);
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        context.overridePendingTransition(0, 0);
        context.finish();
        context.overridePendingTransition(0, 0);
        Intent intent = context.getIntent();
        intent.putExtra(RESTART_APP, RESTART_APP);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    /**
     * Same steps again, for MenuActivity.
     */
    public static void changeLanguage(MenuActivity context, String selected_language) {
        Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(selected_language);
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        context.overridePendingTransition(0, 0);
        context.finish();
        context.overridePendingTransition(0, 0);
        Intent intent = context.getIntent();
        intent.putExtra(RESTART_APP, RESTART_APP);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }
}
