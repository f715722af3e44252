/*
 * Couples an integer id, defaulting to -1, with an ez-vcard VCard.
 */
package grant.contacts.export.model;

import ezvcard.VCard;

public class ContactItem {
    public int ID_ = -1;
    public VCard VCARD;
}
