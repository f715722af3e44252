package grant.contacts.export;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import device.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's providers that Robolectric lacks, installed as a phone has them.
 */
public class Device {

    public static void install() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        DeviceStorage.install();
    }

    /**
     * A new contact on the device, in no account; its values are added with insertData.
     */
    public static long newRawContact() {
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
    }

    /**
     * A data row of the raw contact: its mimetype, then columns and their values in turn.
     */
    public static void insertData(long raw_contact_id, String mimetype, String... columns_and_values) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, raw_contact_id);
        values.put(Data.MIMETYPE, mimetype);
        for (int i = 0; i < columns_and_values.length; i += 2) {
            values.put(columns_and_values[i], columns_and_values[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
    }
}
