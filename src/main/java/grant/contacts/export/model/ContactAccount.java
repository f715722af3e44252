/*
 * Pairs an account name with an account type; both start null.
 */
package grant.contacts.export.model;

public class ContactAccount {
    public String ACCOUNT_NAME = null;
    public String ACCOUNT_TYPE = null;
}
