/*
 * Finds which messaging and social apps have added data to one contact. getAccounts reads the MIME
 * type of each of the contact's rows in the contacts Data table. It turns each recognised type
 * into a display tag, skips any type it does not recognise, and returns the tags sorted. ACCOUNTS
 * lists each distinct tag once, and closeQuietly releases the cursor.
 */
package grant.contacts.export.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;

public class Accounts {

    /**
     * MIMETYPE values of the Data rows written for each app; getAccounts matches them exactly, so
     * any other spelling is ignored.
     */
    private static final String FACEBOOK = "vnd.android.cursor.item/vnd.facebook.profile";
    private static final String TWITTER = "vnd.android.cursor.item/vnd.twitter.profile";
    private static final String WECHAT = "vnd.android.cursor.item/vnd.com.tencent.mm.chatting.profile";
    private static final String WHATSAPP = "vnd.android.cursor.item/vnd.com.whatsapp.profile";
    private static final String WHATSAPP_BUSINESS = "vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile";
    private static final String SKYPE = "vnd.android.cursor.item/com.skype4life.phone";
    private static final String TELEGRAM = "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile";
    private static final String SIGNAL = "vnd.android.cursor.item/vnd.org.thoughtcrime.securesms.contact";
    private static final String GOOGLE_DUO = "vnd.android.cursor.item/com.google.android.apps.tachyon.phone";
    private static final String VIBER = "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message";
    private static final String THREEMA = "vnd.android.cursor.item/vnd.ch.threema.app.profile";
    private static final String LINKEDIN = "vnd.android.cursor.item/vnd.com.linkedin.android.profile";

    /**
     * Display names returned to callers; both WhatsApp types share the tag Whatsapp, so twelve
     * MIME types map to eleven tags.
     */
    private static final String FACEBOOK_TAG = "Facebook";
    private static final String TWITTER_TAG = "Twitter";
    private static final String WECHAT_TAG = "Wechat";
    private static final String WHATSAPP_TAG = "Whatsapp";
    private static final String WHATSAPP_BUSINESS_TAG = "Whatsapp";
    private static final String SKYPE_TAG = "Skype";
    private static final String TELEGRAM_TAG = "Telegram";
    private static final String SIGNAL_TAG = "Signal";
    private static final String GOOGLE_DUO_TAG = "Google Duo";
    private static final String VIBER_TAG = "Viber";
    private static final String THREEMA_TAG = "Threema";
    private static final String LINKEDIN_TAG = "LinkedIn";

    /**
     * Each tag getAccounts can return appears here once, eleven entries in all.
     */
    public static final String[] ACCOUNTS = {
            FACEBOOK_TAG,
            GOOGLE_DUO_TAG,
            LINKEDIN_TAG,
            SIGNAL_TAG,
            SKYPE_TAG,
            TELEGRAM_TAG,
            TWITTER_TAG,
            THREEMA_TAG,
            VIBER_TAG,
            WECHAT_TAG,
            WHATSAPP_TAG
    };

    public static ArrayList<String> getAccounts(Context context, long contact_id) {

        ArrayList<String> accounts = new ArrayList<>();

        String[] projection = new String[]{ContactsContract.Data.MIMETYPE};
        // contact_id is a long, so the quoted value is only its digits, for example CONTACT_ID =
        // '42'.
        String selection = ContactsContract.Data.CONTACT_ID + " = '" + contact_id + "'";

        // Only the MIMETYPE column is requested, so it is column 0 below; a null cursor from the
        // resolver gives an empty list.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {

                String type = cursor.getString(0);

                // A contact has one row per data item, so a tag repeats when the same type appears
                // on several rows, and a contact with both WhatsApp types gets Whatsapp twice; the
                // list is not deduplicated.
                switch (type) {
                    case FACEBOOK:
                        accounts.add(FACEBOOK_TAG);
                        break;
                    case TWITTER:
                        accounts.add(TWITTER_TAG);
                        break;
                    case WECHAT:
                        accounts.add(WECHAT_TAG);
                        break;
                    case WHATSAPP:
                        accounts.add(WHATSAPP_TAG);
                        break;
                    case WHATSAPP_BUSINESS:
                        accounts.add(WHATSAPP_BUSINESS_TAG);
                        break;
                    case SKYPE:
                        accounts.add(SKYPE_TAG);
                        break;
                    case TELEGRAM:
                        accounts.add(TELEGRAM_TAG);
                        break;
                    case SIGNAL:
                        accounts.add(SIGNAL_TAG);
                        break;
                    case GOOGLE_DUO:
                        accounts.add(GOOGLE_DUO_TAG);
                        break;
                    case VIBER:
                        accounts.add(VIBER_TAG);
                        break;
                    case THREEMA:
                        accounts.add(THREEMA_TAG);
                        break;
                    case LINKEDIN:
                        accounts.add(LINKEDIN_TAG);
                        break;
                }
            }
            closeQuietly(cursor);
        }

        // Natural String order, so Whatsapp, Facebook, Skype becomes Facebook, Skype, Whatsapp;
        // equal tags end up next to each other.
        Collections.sort(accounts);

        return accounts;
    }

    private void getSkypeContactList() {
    }

    /**
     * Closes any Closeable and does nothing for null; runtime exceptions from close are rethrown,
     * while checked ones such as IOException are dropped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
