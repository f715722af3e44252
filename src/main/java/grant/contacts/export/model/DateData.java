/*
 * Holds one contact date string with its kind, label texts and an index.
 */
package grant.contacts.export.model;

public class DateData {
    /**
     * Kind defaults to ANNIVERSARY, not to the first constant, BIRTHDAY.
     */
    public DateType DATE_TYPE  =  DateType.ANNIVERSARY;
    public String DATE  =  null;
    public String DATE_TEXT  =  null;
    public String DATE_CUSTOM_TEXT  =  null;
    public String DATE_TYPE_TEXT  =  null;
    public int DATE_TYPE_INDEX  =  0;

    public enum DateType
    {
        BIRTHDAY,
        ANNIVERSARY,
        OTHER,
        CUSTOM
    }
}
