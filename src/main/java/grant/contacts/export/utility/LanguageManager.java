/*
 * Lets the user pick the app language. On Android 13 and later it opens the system's per-app
 * language settings for this package. On earlier versions it lists the names from the languages
 * string array and maps the tapped index into the getLanguages table to get a locale code.
 * changeLanguage then applies that code and restarts the activity with the RESTART_APP extra.
 */
package grant.contacts.export.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import grant.contacts.export.R;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageManager {

    public static final String RESTART_APP = "RESTART_APP";

    public static void setLanguage(Activity context) {
        // TIRAMISU is API 33, where the language is chosen in system settings, so this branch
        // shows no in-app dialog and does no restart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Per-app language is handled by the system settings screen
            Intent intent = new Intent(Settings.ACTION_APP_LOCALE_SETTINGS);
            // A "package" URI names this app, so the settings screen opens on its entry.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } else {
            ArrayList<Data> data = getLanguages();
            // The labels come from resources while the codes come from getLanguages. The two must
            // therefore keep the same order, and the array can hold no more than the table's 68
            // entries, because tapping index i applies the code at position i.
            String[] languages = context.getResources().getStringArray(R.array.languages);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(languages, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // For example, tapping the first item applies "en", since ENGLISH is
                            // first in getLanguages.
                            changeLanguage(context, data.get(which).LOCALE);
                        }
                    })
                    .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Same shape as Language.Data but a separate type: NAME labels the entry and LOCALE is the
     * code given to Locale.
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
     * Builds a new list of 68 entries on every call. Its order is the index mapping that
     * setLanguage relies on for R.array.languages. "iw" and "in" are Java's older codes for Hebrew
     * and Indonesian.
     */
    public static ArrayList<Data> getLanguages() {
        ArrayList<Data> data_languages = new ArrayList<>();

        data_languages.add(new Data("ENGLISH", "en"));
        data_languages.add(new Data("ALBANIAN", "sq"));
        data_languages.add(new Data("AMHARIC", "am"));
        data_languages.add(new Data("ARABIC", "ar"));
        data_languages.add(new Data("AZERBAIJANI", "az"));
        data_languages.add(new Data("BELARUSIAN", "be"));
        data_languages.add(new Data("BENGALI", "bn"));
        data_languages.add(new Data("BOSNIAN", "bs"));
        data_languages.add(new Data("BULGARIAN", "bg"));
        data_languages.add(new Data("CAMBODIAN", "km"));
        data_languages.add(new Data("CATALAN", "ca"));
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
        data_languages.add(new Data("HAITIAN_CREOLE", "ht"));
        data_languages.add(new Data("HEBREW", "iw"));
        data_languages.add(new Data("HINDI", "hi"));
        data_languages.add(new Data("HUNGARIAN", "hu"));
        data_languages.add(new Data("ICELANDIC", "is"));
        data_languages.add(new Data("INDONESIAN", "in"));
        data_languages.add(new Data("ITALIAN", "it"));
        data_languages.add(new Data("JAPANESE", "ja"));
        data_languages.add(new Data("KAZAKH", "kk"));
        data_languages.add(new Data("KOREAN", "ko"));
        data_languages.add(new Data("KYRGYZ", "ky"));
        data_languages.add(new Data("LATVIAN", "lv"));
        data_languages.add(new Data("LITHUANIAN", "lt"));
        data_languages.add(new Data("MACEDONIAN", "mk"));
        data_languages.add(new Data("MALAGASY", "mg"));
        data_languages.add(new Data("MALAY", "ms"));
        data_languages.add(new Data("MARATHI", "mr"));
        data_languages.add(new Data("MONGOLIAN", "mn"));
        data_languages.add(new Data("NEPALI", "ne"));
        data_languages.add(new Data("NORWEGIAN", "nb"));
        data_languages.add(new Data("OROMO", "om"));
        data_languages.add(new Data("PERSIAN", "fa"));
        data_languages.add(new Data("POLISH", "pl"));
        data_languages.add(new Data("PORTUGUESE_PORTUGAL", "pt"));
        data_languages.add(new Data("PUNJABI", "pa"));
        data_languages.add(new Data("ROMANIAN", "ro"));
        data_languages.add(new Data("RUSSIAN", "ru"));
        data_languages.add(new Data("SERBIAN", "sr"));
        data_languages.add(new Data("SLOVAK", "sk"));
        data_languages.add(new Data("SLOVENIAN", "sl"));
        data_languages.add(new Data("SPANISH", "es"));
        data_languages.add(new Data("SWAHILI", "sw"));
        data_languages.add(new Data("SWEDISH", "sv"));
        data_languages.add(new Data("TAJIK", "tg"));
        data_languages.add(new Data("TAMIL", "ta"));
        data_languages.add(new Data("TELUGU", "te"));
        data_languages.add(new Data("THAI", "th"));
        data_languages.add(new Data("TIGRINYA", "ti"));
        data_languages.add(new Data("TURKISH", "tr"));
        data_languages.add(new Data("TURKMEN", "tk"));
        data_languages.add(new Data("UKRAINIAN", "uk"));
        data_languages.add(new Data("URDU", "ur"));
        data_languages.add(new Data("UZBEK", "uz"));
        data_languages.add(new Data("VIETNAMESE", "vi"));

        return data_languages;
    }

    /**
     * Returns without any change when the activity is destroyed or has no resources. Otherwise it
     * sets the locale on the resources' Configuration and applies it. It then finishes the
     * activity and relaunches it from its own intent with animations suppressed, so the screen is
     * rebuilt in the new locale.
     */
    public static void changeLanguage(Activity activity, String selected_language) {
        if(activity.isDestroyed()) return;
        if(activity == null) return;
        Resources resources = activity.getResources();
        if(resources == null) return;
        final Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(selected_language);
        configuration.setLocale(locale);
        activity.getApplicationContext().createConfigurationContext(configuration);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        activity.overridePendingTransition(0, 0);
        activity.finish();
        activity.overridePendingTransition(0, 0);

        // Reusing the launch intent keeps its extras for the new instance.
        Intent intent = activity.getIntent();
        // setFlags replaces any flags already on the launch intent. CLEAR_TOP closes activities
        // above an existing instance of this activity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RESTART_APP, RESTART_APP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
