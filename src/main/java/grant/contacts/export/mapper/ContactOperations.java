/*
 * Turns one parsed vCard into a batch of content provider inserts and applies it to the contacts
 * provider under the account given to the constructor. insertContact adds the raw contact insert
 * first, then one data row per value, each built by newData, which takes its RAW_CONTACT_ID from
 * the result at batch index 0; addEvent and addIm append rows the same way. Every row goes into
 * the shared operations list and reaches the provider in one applyBatch call, so the raw contact
 * insert must stay the first entry.
 */
package grant.contacts.export.mapper;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Anniversary;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.Impp;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

import grant.contacts.export.utility.CsvToVCardUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Saves vCards into the phone's contacts, one new raw contact per card, in the given account.
 * Null account name and type make a local, device-only contact.
 */
public class ContactOperations {

    /**
     * Messenger properties in the order of the provider's Im.PROTOCOL numbers, so an entry's index
     * is its protocol.
     */
    private static final List<String> IM_PROPERTIES = Arrays.asList("X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME",
            "X-QQ", "X-GOOGLE-TALK", "X-ICQ", "X-JABBER", "X-NETMEETING");
    /**
     * Messenger properties with no protocol of their own; they are saved with their name as a
     * custom protocol, e.g. "WHATSAPP".
     */
    private static final List<String> CUSTOM_IM_PROPERTIES = Arrays.asList("X-WHATSAPP", "X-FACEBOOK", "X-IRC", "X-XMPP");

    private final Context context;
    private final String accountName;
    private final String accountType;
    /**
     * Rows collected by insertContact for applyBatch, in the order they are applied; newData's
     * back reference reads the result at index 0 of this list.
     */
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    public ContactOperations(Context context, String accountName, String accountType) {
        this.context = context;
        this.accountName = accountName;
        this.accountType = accountType;
    }

    /**
     * Inserts the card as one batch: the raw contact, then one data row per value.
     */
    public void insertContact(VCard vCard) throws RemoteException, OperationApplicationException {

        // Goes in first because every data row below takes its RAW_CONTACT_ID from the result at
        // index 0; anything added before it would take that place.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .build());

        // A card without an N property still gets a name row, from an empty StructuredName; first
        // returns null for its empty lists, so only the phonetic names, read from the extended
        // properties named by CsvToVCardUtility, can fill it.
        StructuredName name = vCard.getStructuredName() == null ? new StructuredName() : vCard.getStructuredName();
        // Only the first additional name, prefix and suffix are kept, e.g. N:Doe;Jane;Ann,Lee;Dr.;
        // gives middle name Ann and prefix Dr.
        operations.add(newData(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.StructuredName.GIVEN_NAME, name.getGiven())
                .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, name.getFamily())
                .withValue(CommonDataKinds.StructuredName.MIDDLE_NAME, first(name.getAdditionalNames()))
                .withValue(CommonDataKinds.StructuredName.PREFIX, first(name.getPrefixes()))
                .withValue(CommonDataKinds.StructuredName.SUFFIX, first(name.getSuffixes()))
                .withValue(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, getExtended(vCard, CsvToVCardUtility.PROPERTY_PHONETIC_FIRST_NAME))
                .withValue(CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, getExtended(vCard, CsvToVCardUtility.PROPERTY_PHONETIC_MIDDLE_NAME))
                .withValue(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, getExtended(vCard, CsvToVCardUtility.PROPERTY_PHONETIC_LAST_NAME))
                .build());

        if (vCard.getNickname() != null) {
            operations.add(newData(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Nickname.NAME, first(vCard.getNickname().getValues()))
                    .build());
        }

        Organization organization = vCard.getOrganization();
        // The first ORG value is paired with the first TITLE, e.g. ORG:Acme;Sales with
        // TITLE:Engineer gives company Acme and title Engineer; the department is dropped.
        String title = vCard.getTitles().isEmpty() ? null : vCard.getTitles().get(0).getValue();
        // Both go into one row, so a card with only a title still gets an organization row, with a
        // null company.
        if (organization != null || title != null) {
            operations.add(newData(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Organization.COMPANY, organization == null ? null : first(organization.getValues()))
                    .withValue(CommonDataKinds.Organization.TITLE, title)
                    .build());
        }

        // The TYPE values are read as written, so the label of an "X-" type keeps its case.
        for (Telephone telephone : vCard.getTelephoneNumbers()) {
            List<String> types = telephone.getParameters().getTypes();
            String label = getLabel(types);
            // The first matching test wins, in this order: TYPE=CELL,HOME gives mobile, TYPE=FAX
            // gives work fax unless HOME is also there, and PREF alone gives main. Only when none
            // match does the X- label decide: TYPE=X-Boat gives a custom type labelled Boat, and
            // no types at all give other.
            int type = has(types, "CELL") ? CommonDataKinds.Phone.TYPE_MOBILE
                    : has(types, "FAX") ? (has(types, "HOME") ? CommonDataKinds.Phone.TYPE_FAX_HOME : CommonDataKinds.Phone.TYPE_FAX_WORK)
                    : has(types, "PAGER") ? CommonDataKinds.Phone.TYPE_PAGER
                    : has(types, "HOME") ? CommonDataKinds.Phone.TYPE_HOME
                    : has(types, "WORK") ? CommonDataKinds.Phone.TYPE_WORK
                    : has(types, "PREF") ? CommonDataKinds.Phone.TYPE_MAIN
                    : label != null ? CommonDataKinds.Phone.TYPE_CUSTOM : CommonDataKinds.Phone.TYPE_OTHER;
            // LABEL is set only for custom types, so TYPE=WORK,X-Boat is saved as work and the
            // label Boat is dropped.
            operations.add(newData(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Phone.NUMBER, telephone.getText())
                    .withValue(CommonDataKinds.Phone.TYPE, type)
                    .withValue(CommonDataKinds.Phone.LABEL, type == CommonDataKinds.Phone.TYPE_CUSTOM ? label : null)
                    .build());
        }

        for (Email email : vCard.getEmails()) {
            List<String> types = email.getParameters().getTypes();
            // HOME is tested before WORK, so TYPE=HOME,WORK is saved as home; other types such as
            // INTERNET or PREF alone give other.
            operations.add(newData(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Email.ADDRESS, email.getValue())
                    .withValue(CommonDataKinds.Email.TYPE, has(types, "HOME") ? CommonDataKinds.Email.TYPE_HOME
                            : has(types, "WORK") ? CommonDataKinds.Email.TYPE_WORK : CommonDataKinds.Email.TYPE_OTHER)
                    .build());
        }

        for (Address address : vCard.getAddresses()) {
            List<String> types = address.getParameters().getTypes();
            // Each part is stored on its own and also joined by Address.format into the formatted
            // address; the type is chosen as for emails, HOME before WORK.
            operations.add(newData(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, grant.contacts.export.contacts.Address.format(address.getStreetAddress(),
                            address.getLocality(), address.getRegion(), address.getPostalCode(), address.getCountry()))
                    .withValue(CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress())
                    .withValue(CommonDataKinds.StructuredPostal.CITY, address.getLocality())
                    .withValue(CommonDataKinds.StructuredPostal.REGION, address.getRegion())
                    .withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode())
                    .withValue(CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry())
                    .withValue(CommonDataKinds.StructuredPostal.TYPE, has(types, "HOME") ? CommonDataKinds.StructuredPostal.TYPE_HOME
                            : has(types, "WORK") ? CommonDataKinds.StructuredPostal.TYPE_WORK : CommonDataKinds.StructuredPostal.TYPE_OTHER)
                    .build());
        }

        // Dates are saved as yyyy-MM-dd; a birthday or anniversary given only as text is skipped.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
        for (Birthday birthday : vCard.getBirthdays()) {
            if (birthday.getDate() != null) {
                // E.g. a birthday of 4 May 2001 is saved as the text 2001-05-04 with the birthday
                // event type.
                addEvent(date_format.format(birthday.getDate()), CommonDataKinds.Event.TYPE_BIRTHDAY);
            }
        }
        for (Anniversary anniversary : vCard.getAnniversaries()) {
            if (anniversary.getDate() != null) {
                addEvent(date_format.format(anniversary.getDate()), CommonDataKinds.Event.TYPE_ANNIVERSARY);
            }
        }

        for (RawProperty property : vCard.getExtendedProperties()) {
            // Names are upper-cased with the root locale before lookup, so x-aim and X-AIM match
            // alike and custom protocol names come out upper-case.
            String property_name = property.getPropertyName().toUpperCase(Locale.ROOT);
            if (property_name.equals("X-ANDROID-CUSTOM")) {
                // Android's own form, "<mimetype>;<data1>;<data2>;...", e.g. an event
                // "vnd.android.cursor.item/contact_event;2001-05-04;1;;;" or a relation
                // "vnd.android.cursor.item/relation;Bob;14;;;". Empty fields stay unset.
                String[] fields = property.getValue().split(";", -1);
                // The limit -1 keeps trailing empty fields; fields[0] is the mimetype, so
                // "vnd.android.cursor.item/relation;Bob;14;;;" gives data1 Bob and data2 14.
                ContentProviderOperation.Builder builder = newData(fields[0]);
                // Field i goes to column "data" + i, so only data1 to data15 are written and
                // fields past the fifteenth are ignored; a value with no semicolon gives a row
                // with only the mimetype.
                for (int i = 1; i < fields.length && i <= 15; i++) {
                    if (!fields[i].isEmpty()) {
                        builder.withValue("data" + i, fields[i]);
                    }
                }
                operations.add(builder.build());
            } else if (IM_PROPERTIES.contains(property_name)) {
                // E.g. X-AIM is at index 0 and X-JABBER at 7; no custom protocol name is set.
                addIm(property.getValue(), IM_PROPERTIES.indexOf(property_name), null);
            } else if (CUSTOM_IM_PROPERTIES.contains(property_name)) {
                // substring(2) drops the "X-", so X-FACEBOOK is saved under the custom protocol
                // FACEBOOK.
                addIm(property.getValue(), CommonDataKinds.Im.PROTOCOL_CUSTOM, property_name.substring(2));
            }
        }

        for (Impp impp : vCard.getImpps()) {
            // SIP handles become SIP address rows; every other IMPP becomes a custom-protocol IM
            // named by the IMPP's protocol, e.g. an xmpp: handle under xmpp.
            if (impp.isSip()) {
                operations.add(newData(CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.SipAddress.SIP_ADDRESS, impp.getHandle())
                        .build());
            } else {
                addIm(impp.getHandle(), CommonDataKinds.Im.PROTOCOL_CUSTOM, impp.getProtocol());
            }
        }

        for (Url url : vCard.getUrls()) {
            operations.add(newData(CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Website.URL, url.getValue())
                    .build());
        }

        for (Note note : vCard.getNotes()) {
            operations.add(newData(CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Note.NOTE, note.getValue())
                    .build());
        }

        // Only the first photo is saved, and only when its bytes are in the card.
        if (!vCard.getPhotos().isEmpty() && vCard.getPhotos().get(0).getData() != null) {
            operations.add(newData(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Photo.PHOTO, vCard.getPhotos().get(0).getData())
                    .build());
        }

        // The whole batch is applied in one call; a RemoteException or
        // OperationApplicationException from the provider passes to the caller.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }

    /**
     * A data row of the raw contact inserted first in the batch.
     */
    private static ContentProviderOperation.Builder newData(String mimetype) {
        // The raw contact's id is not known while the batch is built, so it is filled in from the
        // result of operation 0 when the batch is applied.
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimetype);
    }

    private void addEvent(String date, int type) {
        operations.add(newData(CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.Event.START_DATE, date)
                .withValue(CommonDataKinds.Event.TYPE, type)
                .build());
    }

    private void addIm(String handle, int protocol, String customProtocol) {
        // Every IM row gets TYPE_OTHER; customProtocol is null for the listed protocols and names
        // the protocol when protocol is PROTOCOL_CUSTOM.
        operations.add(newData(CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.Im.DATA, handle)
                .withValue(CommonDataKinds.Im.TYPE, CommonDataKinds.Im.TYPE_OTHER)
                .withValue(CommonDataKinds.Im.PROTOCOL, protocol)
                .withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, customProtocol)
                .build());
    }

    private static String getExtended(VCard vCard, String name) {
        // The value of the card's first extended property with that name, or null when it has
        // none.
        RawProperty property = vCard.getExtendedProperty(name);
        return property == null ? null : property.getValue();
    }

    private static String first(List<String> values) {
        // Null for an empty list, so a missing part leaves its column null.
        return values.isEmpty() ? null : values.get(0);
    }

    private static boolean has(List<String> types, String type) {
        for (String value : types) {
            // Case is ignored, so a type written as cell matches CELL.
            if (value.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The label of the first "X-" type, e.g. "Boat" for TYPE=X-Boat, or null.
     */
    private static String getLabel(List<String> types) {
        for (String value : types) {
            // The first two characters are compared ignoring case, so x-boat also counts; a bare
            // X- gives an empty label, which still makes a phone custom.
            if (value.regionMatches(true, 0, "X-", 0, 2)) {
                return value.substring(2);
            }
        }
        return null;
    }

}
