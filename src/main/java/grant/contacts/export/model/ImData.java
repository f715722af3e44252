/*
 * Holds one instant-messaging handle and URI with ez-vcard IMPP types, a type label and an index.
 */
package grant.contacts.export.model;

import ezvcard.parameter.ImppType;

import java.util.List;

public class ImData {
    public String IM  =  null;
    public String IM_URI  =  null;
    public List<ImppType> IM_TYPE  =  null;
    public String IM_TYPE_TEXT  =  null;
    public int IM_TYPE_INDEX  =  0;
}
