package grant.contacts.export.contacts;

/**
 * One e-mail address of a contact; the type is never null.
 */
public class Email {

    /**
     * In the order of the provider's Email.TYPE numbers, so a type's ordinal is its number. UNKNOWN
     * stands for any other number.
     */
    public enum Type {
        /**
         * UNKNOWN must stay last; the names are what cached cards store.
         */
        CUSTOM, HOME, WORK, OTHER, MOBILE, UNKNOWN;

        static Type get(int number) {
            // For example, 4 gives MOBILE, and 5 or more gives UNKNOWN.
            return number >= 0 && number < UNKNOWN.ordinal() ? values()[number] : UNKNOWN;
        }
    }

    private final String address;
    private final Type type;
    private final String label;

    Email(String address, Type type, String label) {
        this.address = address;
        this.type = type;
        this.label = label;
    }

    public String getAddress() {
        return address;
    }

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
