/*
 * Turns the phone's contacts into Contact objects in two ways. find reads every Data row in one
 * sorted query and merges the rows by contact id, and read fills each Contact according to the
 * row's MIME type, looking columns up by name. getContact rebuilds a Contact from a cached vCard:
 * standard properties give the names, organization, URLs and notes, and extended properties hold
 * comma-joined lists that run in parallel. Small helpers turn missing or empty text into null, so
 * both ways report absent values alike.
 */
package grant.contacts.export.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import ezvcard.VCard;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Url;

import grant.contacts.export.utility.ContactsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads contacts from the contacts provider, and reads them back from the vCards that
 * ContactsManager caches.
 */
public class Query {

    /**
     * Used only by find; Contacts.getQuery passes the application context.
     */
    private final Context context;

    /**
     * Not public: instances come from Contacts.getQuery.
     */
    Query(Context context) {
        this.context = context;
    }

    /**
     * Returns one Contact per aggregate contact, in display name order, with empty accounts and no
     * group. A null cursor gives an empty list.
     */
    public List<Contact> find() {

        // Keyed by contact id in first-seen order, which is the sort order, so the rows of one
        // contact merge and the result stays sorted.
        LinkedHashMap<Long, Contact> contacts = new LinkedHashMap<>();

        // read looks columns up by names such as Phone.NUMBER, which are aliases of these DATA
        // columns; a name left out of the projection makes getColumnIndexOrThrow throw.
        String[] projection = new String[]{Data.CONTACT_ID, Data.MIMETYPE, ContactsContract.Contacts.PHOTO_URI, Data.DATA1,
                Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10};
        // Rows of one contact keep the provider's order, so its lists do too.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + ", " + Data._ID;

        // No selection: every data row of every contact comes back, and read skips the kinds it
        // does not handle.
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, projection, null, null, sortOrder);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact();
                    contact.id = id;
                    // The photo is a contact-level column with the same value on each row, so the
                    // first row's value is enough.
                    contact.photoUri = cursor.getString(2);
                    contacts.put(id, contact);
                }
                read(cursor, contact);
            }
            Accounts.closeQuietly(cursor);
        }

        // A fresh list of the merged contacts, in the map's order.
        return new ArrayList<>(contacts.values());
    }

    /**
     * Adds one data row to the contact, by its MIME type. Rows of other types are skipped.
     */
    private static void read(Cursor cursor, Contact contact) {
        // Single-valued kinds overwrite earlier rows, so of two StructuredName rows the later one
        // wins, while list kinds append.
        switch (cursor.getString(1)) {
            case CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                contact.givenName = get(cursor, CommonDataKinds.StructuredName.GIVEN_NAME);
                contact.middleName = get(cursor, CommonDataKinds.StructuredName.MIDDLE_NAME);
                contact.familyName = get(cursor, CommonDataKinds.StructuredName.FAMILY_NAME);
                contact.prefix = get(cursor, CommonDataKinds.StructuredName.PREFIX);
                contact.suffix = get(cursor, CommonDataKinds.StructuredName.SUFFIX);
                contact.phoneticFirstName = get(cursor, CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME);
                contact.phoneticMiddleName = get(cursor, CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME);
                contact.phoneticLastName = get(cursor, CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME);
                break;
            case CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
                contact.nickname = get(cursor, CommonDataKinds.Nickname.NAME);
                break;
            case CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                contact.companyName = get(cursor, CommonDataKinds.Organization.COMPANY);
                contact.companyTitle = get(cursor, CommonDataKinds.Organization.TITLE);
                break;
            case CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                // Type numbers map by ordinal: 2 gives MOBILE and 99 gives UNKNOWN; the label is
                // kept whatever the type.
                contact.phoneNumbers.add(new PhoneNumber(get(cursor, CommonDataKinds.Phone.NUMBER),
                        PhoneNumber.Type.get(getInt(cursor, CommonDataKinds.Phone.TYPE)), get(cursor, CommonDataKinds.Phone.LABEL)));
                break;
            case CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                contact.emails.add(new Email(get(cursor, CommonDataKinds.Email.ADDRESS),
                        Email.Type.get(getInt(cursor, CommonDataKinds.Email.TYPE)), get(cursor, CommonDataKinds.Email.LABEL)));
                break;
            case CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                contact.addresses.add(new Address(get(cursor, CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS),
                        get(cursor, CommonDataKinds.StructuredPostal.STREET), get(cursor, CommonDataKinds.StructuredPostal.CITY),
                        get(cursor, CommonDataKinds.StructuredPostal.REGION), get(cursor, CommonDataKinds.StructuredPostal.POSTCODE),
                        get(cursor, CommonDataKinds.StructuredPostal.COUNTRY),
                        Address.Type.get(getInt(cursor, CommonDataKinds.StructuredPostal.TYPE)), get(cursor, CommonDataKinds.StructuredPostal.LABEL)));
                break;
            case CommonDataKinds.Event.CONTENT_ITEM_TYPE:
                contact.events.add(new Event(get(cursor, CommonDataKinds.Event.START_DATE),
                        Event.Type.get(getInt(cursor, CommonDataKinds.Event.TYPE)), get(cursor, CommonDataKinds.Event.LABEL)));
                break;
            case CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                contact.websites.add(get(cursor, CommonDataKinds.Website.URL));
                break;
            case CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                // The first note is kept.
                if (contact.note == null) {
                    contact.note = get(cursor, CommonDataKinds.Note.NOTE);
                }
                break;
        }
    }

    private static String get(Cursor cursor, String column) {
        // The index is looked up by name on each call, so read need not know where each column
        // sits in the projection.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * A null type reads as 0, the custom type.
     */
    private static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * The inverse of ContactsManager.getVCard: returns null when the card has no valid ContactID.
     * Labels are not cached, so they come back null, and the formatted address is rebuilt from its
     * parts. Empty values come back as null.
     */
    public static Contact getContact(VCard vcard) {

        Contact contact = new Contact();
        try {
            // A missing ContactID reaches parseLong as null, which also throws
            // NumberFormatException, so it is treated like a non-numeric one.
            contact.id = Long.parseLong(getExtended(vcard, "ContactID"));
        } catch (NumberFormatException e) {
            return null;
        }

        StructuredName name = vcard.getStructuredName();
        if (name != null) {
            contact.givenName = value(name.getGiven());
            contact.familyName = value(name.getFamily());
            // Only the first of several values is kept: prefixes Dr and Prof give Dr.
            contact.middleName = first(name.getAdditionalNames());
            contact.prefix = first(name.getPrefixes());
            contact.suffix = first(name.getSuffixes());
        }
        if (vcard.getNickname() != null) {
            contact.nickname = first(vcard.getNickname().getValues());
        }
        // Phonetic names are read from extended properties named by ContactsManager constants.
        contact.phoneticFirstName = getExtended(vcard, ContactsManager.PROPERTY_PHONETIC_FIRST_NAME);
        contact.phoneticMiddleName = getExtended(vcard, ContactsManager.PROPERTY_PHONETIC_MIDDLE_NAME);
        contact.phoneticLastName = getExtended(vcard, ContactsManager.PROPERTY_PHONETIC_LAST_NAME);
        if (!vcard.getTitles().isEmpty()) {
            contact.companyTitle = value(vcard.getTitles().get(0).getValue());
        }
        if (vcard.getOrganization() != null) {
            contact.companyName = first(vcard.getOrganization().getValues());
        }

        // Each type list runs in parallel with its value lists; entries with an unknown type are
        // skipped.
        String[] numbers = getList(vcard, "PhoneNumbers");
        // The loop runs over the types. PhoneNumbers "555,666" with PhoneTypes "MOBILE,FOO" gives
        // one MOBILE number, 555, and a type with no matching number gets a null number.
        String[] phone_types = getList(vcard, "PhoneTypes");
        for (int i = 0; i < phone_types.length; i++) {
            // Type names must match the enum constants exactly, case included.
            PhoneNumber.Type type = getType(PhoneNumber.Type.class, phone_types[i]);
            if (type != null) {
                contact.phoneNumbers.add(new PhoneNumber(item(numbers, i), type, null));
            }
        }

        String[] emails = getList(vcard, "EmailList");
        String[] email_types = getList(vcard, "EmailTypes");
        for (int i = 0; i < email_types.length; i++) {
            Email.Type type = getType(Email.Type.class, email_types[i]);
            if (type != null) {
                contact.emails.add(new Email(item(emails, i), type, null));
            }
        }

        String[] streets = getList(vcard, "AddressList");
        String[] cities = getList(vcard, "CityList");
        String[] states = getList(vcard, "StateList");
        String[] countries = getList(vcard, "CountryList");
        String[] postcodes = getList(vcard, "PostalList");
        String[] address_types = getList(vcard, "AddressTypes");
        for (int i = 0; i < address_types.length; i++) {
            Address.Type type = getType(Address.Type.class, address_types[i]);
            if (type != null) {
                // Empty items become null and format skips them: street 1 Main St, an empty city
                // and region CA give "1 Main St, CA".
                String street = item(streets, i), city = item(cities, i), region = item(states, i),
                        postcode = item(postcodes, i), country = item(countries, i);
                contact.addresses.add(new Address(Address.format(street, city, region, postcode, country),
                        street, city, region, postcode, country, type, null));
            }
        }

        String[] dates = getList(vcard, "EventList");
        String[] event_types = getList(vcard, "EventTypes");
        for (int i = 0; i < event_types.length; i++) {
            Event.Type type = getType(Event.Type.class, event_types[i]);
            if (type != null) {
                contact.events.add(new Event(item(dates, i), type, null));
            }
        }

        // Every URL is kept, in card order.
        for (Url url : vcard.getUrls()) {
            contact.websites.add(url.getValue());
        }
        if (!vcard.getNotes().isEmpty()) {
            contact.note = value(vcard.getNotes().get(0).getValue());
        }

        // Account items don't pass through value, so an empty item stays an empty string; a
        // missing property adds nothing.
        Collections.addAll(contact.accounts, getList(vcard, "accounts"));
        contact.groupName = getExtended(vcard, "group");
        contact.photoUri = getExtended(vcard, "PhotoUri");

        return contact;
    }

    /**
     * The value of an extended property, or null when it is missing or empty. Newlines were
     * written as the two characters \n and are turned back.
     */
    private static String getExtended(VCard vcard, String name) {
        RawProperty property = vcard.getExtendedProperty(name);
        return property == null || property.getValue() == null ? null : value(property.getValue().replace("\\n", "\n"));
    }

    /**
     * A comma-joined extended property split into its items, empty ones included. A comma or "%"
     * inside an item was written as "%2C" or "%25" and is turned back.
     */
    private static String[] getList(VCard vcard, String name) {
        String value = getExtended(vcard, name);
        // Limit -1 keeps trailing empty items: "a,b," splits into three, so positions stay aligned
        // across the parallel lists.
        String[] items = value == null ? new String[0] : value.split(",", -1);
        for (int i = 0; i < items.length; i++) {
            // %2C is replaced before %25, so a written %252C comes back as the text %2C rather
            // than as a comma.
            items[i] = items[i].replace("%2C", ",").replace("%25", "%");
        }
        return items;
    }

    private static <T extends Enum<T>> T getType(Class<T> type, String name) {
        try {
            // An unknown name throws IllegalArgumentException, which is turned into null so the
            // caller skips that entry.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String item(String[] list, int index) {
        // An index past the end gives null, so a value list shorter than its type list doesn't
        // throw.
        return index < list.length ? value(list[index]) : null;
    }

    private static String first(List<String> list) {
        // A null or empty list gives null, and the first value also passes through value.
        return list == null || list.isEmpty() ? null : value(list.get(0));
    }

    private static String value(String value) {
        // Collapses an empty string to null, so callers test for absence one way.
        return value == null || value.isEmpty() ? null : value;
    }
}
