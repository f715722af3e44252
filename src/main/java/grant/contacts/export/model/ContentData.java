/*
 * Wraps a single string value, null until assigned.
 */
package grant.contacts.export.model;

public class ContentData {
    public String CONTENT = null;
}
