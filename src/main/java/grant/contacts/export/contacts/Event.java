package grant.contacts.export.contacts;

/**
 * One date of a contact, such as a birthday; the type is never null.
 */
public class Event {

    /**
     * In the order of the provider's Event.TYPE numbers, so a type's ordinal is its number. UNKNOWN
     * stands for any other number.
     */
    public enum Type {
        /**
         * UNKNOWN must stay last; the names are what cached cards store.
         */
        CUSTOM, ANNIVERSARY, OTHER, BIRTHDAY, UNKNOWN;

        static Type get(int number) {
            // For example, 3 gives BIRTHDAY and 0 gives CUSTOM.
            return number >= 0 && number < UNKNOWN.ordinal() ? values()[number] : UNKNOWN;
        }
    }

    private final String startDate;
    private final Type type;
    private final String label;

    Event(String startDate, Type type, String label) {
        this.startDate = startDate;
        this.type = type;
        this.label = label;
    }

    /**
     * The date as the provider stores it, e.g. "1990-04-23".
     */
    public String getStartDate() {
        return startDate;
    }

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
