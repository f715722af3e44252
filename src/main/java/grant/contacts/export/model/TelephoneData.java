/*
 * Holds one phone number with its ez-vcard telephone types, a type label and an index.
 */
package grant.contacts.export.model;

import ezvcard.parameter.TelephoneType;

import java.util.List;

public class TelephoneData {
    public String TEL_NO  =  null;
    public List<TelephoneType> TEL_TYPE  =  null;
    public String TEL_TYPE_TEXT  =  null;
    public int TEL_TYPE_INDEX  =  0;
}
