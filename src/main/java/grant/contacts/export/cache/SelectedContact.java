/*
 * Single, lazily created holder of a shared int id and VCard, zero and null until callers set
 * them.
 */
package grant.contacts.export.cache;

import ezvcard.VCard;

public class SelectedContact {

    static SelectedContact obj = null;

    private SelectedContact() {
    }

    public static SelectedContact instance() {
        if (obj == null) {
            obj = new SelectedContact();
        }
        return obj;
    }

    public int id = 0;
    public VCard vcard = null;
}
