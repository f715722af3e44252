package grant.contacts.export.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * One aggregate contact of the phone, filled in by Query. The lists are never null; the text
 * fields are null when the contact has no such value.
 */
public class Contact {

    /**
     * Package-private so Query fills the fields directly.
     */
    long id;
    String givenName;
    String middleName;
    String familyName;
    String prefix;
    String suffix;
    String nickname;
    String phoneticFirstName;
    String phoneticMiddleName;
    String phoneticLastName;
    String companyName;
    String companyTitle;
    String note;
    String photoUri;
    String groupName;
    final List<PhoneNumber> phoneNumbers = new ArrayList<>();
    final List<Email> emails = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final List<String> websites = new ArrayList<>();
    final ArrayList<String> accounts = new ArrayList<>();

    /**
     * The aggregate contact id (Contacts._ID), not a raw contact id.
     */
    public long getId() {
        return id;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoneticFirstName() {
        return phoneticFirstName;
    }

    public String getPhoneticMiddleName() {
        return phoneticMiddleName;
    }

    public String getPhoneticLastName() {
        return phoneticLastName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyTitle() {
        return companyTitle;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        // The getters hand out the contact's own lists, so changes made through them change the
        // contact.
        return phoneNumbers;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<Event> getEvents() {
        return events;
    }

    public List<String> getWebsites() {
        return websites;
    }

    public String getNote() {
        return note;
    }

    /**
     * A content:// URI string of the contact's photo, or null when it has none.
     */
    public String getPhotoUri() {
        return photoUri;
    }

    /**
     * The tags of Accounts, such as "Whatsapp"; empty until addAccounts is called.
     */
    public ArrayList<String> getAccounts() {
        // The contact's own list, not a copy.
        return accounts;
    }

    public void addAccounts(List<String> accounts) {
        // Appends, so calling it twice repeats the tags.
        this.accounts.addAll(accounts);
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Replaces the group title; null means the contact is in no group.
     */
    public void addGroupName(String groupName) {
        this.groupName = groupName;
    }
}
