/*
 * Tests for the contacts package: a vCard stored through ContactOperations must come back from
 * Contacts.getQuery with every value, raw provider rows must yield accounts and group names, and a
 * list cached through ContactsManager must read back unchanged. describe flattens a contact into
 * one string so one assertion covers every kept field.
 */
package grant.contacts.export.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import ezvcard.Ezvcard;

import grant.contacts.export.Device;
import grant.contacts.export.mapper.ContactOperations;
import grant.contacts.export.utility.ContactsManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private static final String CARD = "BEGIN:VCARD\r\nVERSION:3.0\r\n"
            + "N:Lee;Ann;May;Dr.;Jr.\r\nNICKNAME:Annie\r\nX-PHONETIC-FIRST-NAME:An\r\nORG:Acme\r\nTITLE:Engineer\r\n"
            + "TEL;TYPE=CELL:555 0100\r\nTEL;TYPE=FAX,WORK:555 0101\r\nTEL;TYPE=X-Boat:555 0102\r\n"
            + "EMAIL;TYPE=WORK:ann@example.com\r\nADR;TYPE=HOME:;;1 Main St;Springfield;IL;62701;USA\r\n"
            + "BDAY:1990-04-23\r\nX-ANDROID-CUSTOM:vnd.android.cursor.item/contact_event;2015-06-01;1;;;;;;;;;;;;;\r\n"
            + "URL:https://example.com\r\nNOTE:Met at work\r\nPHOTO;ENCODING=b;TYPE=JPEG:AQID\r\nEND:VCARD\r\n";

    private Context context;

    @Before
    public void setUp() {
        Device.install();
        context = RuntimeEnvironment.getApplication();
        Contacts.initialize(context);
    }

    @Test
    public void importedCardIsFoundWithItsValues() throws Exception {
        // Inserts straight through ContactOperations, with null for its last two arguments,
        // without going through any screen.
        new ContactOperations(context, null, null).insertContact(Ezvcard.parse(CARD).first());

        List<Contact> contacts = Contacts.getQuery().find();
        assertEquals(1, contacts.size());
        Contact ann = contacts.get(0);
        // The expected text shows the mappings: CELL becomes MOBILE, FAX,WORK becomes FAX_WORK,
        // X-Boat becomes CUSTOM, the custom event with type 1 becomes ANNIVERSARY, and the unset
        // phonetic names and group print as null; the photo URI is generated, so it is taken from
        // the contact itself.
        assertEquals(ann.getId() + " [Dr., Ann, May, Lee, Jr., Annie, An, null, null, Acme, Engineer, Met at work, "
                + ann.getPhotoUri() + ", null] [] [https://example.com]"
                + " / 555 0100 MOBILE / 555 0101 FAX_WORK / 555 0102 CUSTOM / ann@example.com WORK"
                + " / [1 Main St, Springfield, IL, 62701, USA, 1 Main St, Springfield, IL, 62701, USA, HOME]"
                + " / 1990-04-23 BIRTHDAY / 2015-06-01 ANNIVERSARY", describe(ann));
        // The custom label keeps only the text after X-, without the prefix.
        assertEquals("Boat", ann.getPhoneNumbers().get(2).getLabel());
        try (InputStream photo = context.getContentResolver().openInputStream(Uri.parse(ann.getPhotoUri()))) {
            assertArrayEquals(new byte[]{1, 2, 3}, photo.readAllBytes());
        }
    }

    @Test
    public void storedContactComesBackWithItsAccountsAndGroup() {
        // Builds the rows by hand: a group, a raw contact with a Google account, then name,
        // WhatsApp profile and group membership data rows.
        ContentValues group = new ContentValues();
        group.put(ContactsContract.Groups.TITLE, "Friends");
        long group_id = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, group));
        ContentValues account = new ContentValues();
        account.put(RawContacts.ACCOUNT_NAME, "ann@example.com");
        account.put(RawContacts.ACCOUNT_TYPE, "com.google");
        long raw_contact_id = ContentUris.parseId(context.getContentResolver().insert(RawContacts.CONTENT_URI, account));
        Device.insertData(raw_contact_id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Ann");
        Device.insertData(raw_contact_id, "vnd.android.cursor.item/vnd.com.whatsapp.profile", Data.DATA1, "555 0100");
        Device.insertData(raw_contact_id, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, String.valueOf(group_id));

        Contact ann = Contacts.getQuery().find().get(0);
        assertEquals("Ann", ann.getGivenName());
        // The account list comes from the WhatsApp data row's mimetype, not from the raw contact's
        // Google account.
        assertEquals(Arrays.asList("Whatsapp"), Accounts.getAccounts(context, ann.getId()));
        Group groups = Groups.getGroupList(context);
        assertEquals(Arrays.asList("Friends"), groups.GROUP_NAMES);
        // getGroupData keys group names by the contact id as a string.
        assertEquals("Friends", Groups.getGroupData(context, groups.GROUPS).get(String.valueOf(ann.getId())));
    }

    @Test
    public void cachedContactsComeBackTheSame() throws Exception {
        new ContactOperations(context, null, null).insertContact(Ezvcard.parse(CARD).first());
        // A second card with an untyped number and two addresses, one street holding an escaped
        // comma, to test how the cache handles separators.
        new ContactOperations(context, null, null).insertContact(Ezvcard.parse("BEGIN:VCARD\r\nVERSION:3.0\r\nTEL:555 0199\r\n"
                + "ADR;TYPE=WORK:;;2 Elm St\\, Apt 4;Salem;;;\r\nADR;TYPE=HOME:;;3 Oak Rd;Salem;;;\r\nEND:VCARD\r\n").first());
        List<Contact> contacts = Contacts.getQuery().find();
        // Accounts and a group are added in memory, so the cache has to carry values the provider
        // never held.
        contacts.get(1).addAccounts(Arrays.asList("Telegram", "Whatsapp"));
        contacts.get(1).addGroupName("Friends");

        // cacheContacts works through an AsyncTask, so the executor is paused, then run, then the
        // main looper idled before reading the cache.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ContactsManager.cacheContacts(context, contacts);
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // Comparing describe output covers every cached field but not labels.
        assertEquals(describe(contacts), describe(ContactsManager.getCachedContacts(context)));
    }


    /**
     * Every value the contacts cache keeps, which leaves out the labels.
     */
    private static String describe(Contact contact) {
        // Arrays.asList prints missing values as null, so a field lost on the way through the
        // cache changes the text.
        StringBuilder text = new StringBuilder(contact.getId() + " " + Arrays.asList(contact.getPrefix(), contact.getGivenName(),
                contact.getMiddleName(), contact.getFamilyName(), contact.getSuffix(), contact.getNickname(),
                contact.getPhoneticFirstName(), contact.getPhoneticMiddleName(), contact.getPhoneticLastName(),
                contact.getCompanyName(), contact.getCompanyTitle(), contact.getNote(), contact.getPhotoUri(),
                contact.getGroupName()) + " " + contact.getAccounts() + " " + contact.getWebsites());
        for (PhoneNumber phone : contact.getPhoneNumbers()) {
            text.append(" / ").append(phone.getNumber()).append(' ').append(phone.getType());
        }
        for (Email email : contact.getEmails()) {
            text.append(" / ").append(email.getAddress()).append(' ').append(email.getType());
        }
        for (Address address : contact.getAddresses()) {
            text.append(" / ").append(Arrays.asList(address.getFormattedAddress(), address.getStreet(), address.getCity(),
                    address.getRegion(), address.getPostcode(), address.getCountry(), address.getType()));
        }
        for (Event event : contact.getEvents()) {
            text.append(" / ").append(event.getStartDate()).append(' ').append(event.getType());
        }
        return text.toString();
    }

    /**
     * Keeps list order, so the cache must also return contacts in the order they were stored.
     */
    private static List<String> describe(List<Contact> contacts) {
        List<String> texts = new ArrayList<>();
        for (Contact contact : contacts) {
            texts.add(describe(contact));
        }
        return texts;
    }
}
