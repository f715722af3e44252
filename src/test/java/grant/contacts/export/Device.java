package grant.contacts.export;

import android.provider.ContactsContract;

import device.ContactsProvider;

import org.robolectric.Robolectric;

/**
 * The device's providers that Robolectric lacks, installed as a phone has them.
 */
public class Device {

    public static void install() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        DeviceStorage.install();
    }
}
