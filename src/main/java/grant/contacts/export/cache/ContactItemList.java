/*
 * Single, lazily created holder of a shared ContactItem list; the list starts empty and callers
 * read and change it in place.
 */
package grant.contacts.export.cache;

import grant.contacts.export.model.ContactItem;

import java.util.ArrayList;

public class ContactItemList {

    static ContactItemList obj = null;

    private ContactItemList() {
    }

    public static ContactItemList instance() {
        if (obj == null) {
            obj = new ContactItemList();
        }
        return obj;
    }

    public ArrayList<ContactItem> contact_items = new ArrayList<>();
}
