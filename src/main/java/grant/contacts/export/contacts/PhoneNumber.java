package grant.contacts.export.contacts;

/**
 * One phone number of a contact; the type is never null.
 */
public class PhoneNumber {

    /**
     * In the order of the provider's Phone.TYPE numbers, so a type's ordinal is its number. UNKNOWN
     * stands for any other number.
     */
    public enum Type {
        /**
         * UNKNOWN must stay last; the names are what cached cards store.
         */
        CUSTOM, HOME, MOBILE, WORK, FAX_WORK, FAX_HOME, PAGER, OTHER, CALLBACK, CAR, COMPANY_MAIN, ISDN, MAIN,
        OTHER_FAX, RADIO, TELEX, TTY_TDD, WORK_MOBILE, WORK_PAGER, ASSISTANT, MMS, UNKNOWN;

        static Type get(int number) {
            // For example, 2 gives MOBILE, 20 gives MMS, and 21 or more gives UNKNOWN.
            return number >= 0 && number < UNKNOWN.ordinal() ? values()[number] : UNKNOWN;
        }
    }

    private final String number;
    private final Type type;
    private final String label;

    PhoneNumber(String number, Type type, String label) {
        this.number = number;
        this.type = type;
        this.label = label;
    }

    public String getNumber() {
        return number;
    }

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
