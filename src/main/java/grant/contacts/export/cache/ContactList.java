/*
 * Single, lazily created holder of a shared Contact list; the list starts empty and callers change
 * it in place.
 */
package grant.contacts.export.cache;

import grant.contacts.export.contacts.Contact;

import java.util.ArrayList;

public class ContactList {

    static ContactList obj = null;

    private ContactList() {
    }

    public static ContactList instance() {
        if (obj == null) {
            obj = new ContactList();
        }
        return obj;
    }

    public ArrayList<Contact> contacts = new ArrayList<>();
}
