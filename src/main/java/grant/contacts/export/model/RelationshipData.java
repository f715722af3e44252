/*
 * Holds one related-person entry: a name string, a single enum kind, a list of ez-vcard related
 * types, and label texts.
 */
package grant.contacts.export.model;

import ezvcard.parameter.RelatedType;

import java.util.List;

public class RelationshipData {
    public String RELATIONSHIP  =  null;
    /**
     * Unlike DateData's kind, this starts null, and switching on a null enum throws
     * NullPointerException.
     */
    public RelationType RELATIONSHIP_TYPE  =  null;
    public List<RelatedType> RELATIONSHIP_TYPES  =  null;
    public String RELATIONSHIP_CUSTOM_TEXT  =  null;
    public String RELATIONSHIP_TYPE_TEXT  =  null;
    public int RELATIONSHIP_TYPE_INDEX  =  0;

    /**
     * Declaration order fixes each ordinal, from ASSISTANT at 0 through SPOUSE at 13 to CUSTOM at
     * 14.
     */
    public enum RelationType
    {
        ASSISTANT,
        BROTHER,
        CHILD,
        DOMESTIC_PARTNER,
        FATHER,
        FRIEND,
        MANAGER,
        MOTHER,
        PARENT,
        PARTNER,
        REFERRED_BY,
        RELATIVE,
        SISTER,
        SPOUSE,
        CUSTOM
    }
}
