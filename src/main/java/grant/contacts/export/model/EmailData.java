/*
 * Holds one email address with its ez-vcard email types, a type label and an index.
 */
package grant.contacts.export.model;

import ezvcard.parameter.EmailType;

import java.util.List;

public class EmailData {
    public String EMAIL  =  null;
    public List<EmailType> EMAIL_TYPE  =  null;
    public String EMAIL_TYPE_TEXT  =  null;
    public int EMAIL_TYPE_INDEX  =  0;
}
