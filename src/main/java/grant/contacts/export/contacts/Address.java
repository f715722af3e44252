package grant.contacts.export.contacts;

/**
 * One postal address of a contact; the type is never null.
 */
public class Address {

    /**
     * In the order of the provider's StructuredPostal.TYPE numbers, so a type's ordinal is its
     * number. UNKNOWN stands for any other number.
     */
    public enum Type {
        /**
         * UNKNOWN must stay last, since get uses its ordinal as the bound. The names are matched
         * by Enum.valueOf in Query.getContact, so renaming one drops entries read back from cards.
         */
        CUSTOM, HOME, WORK, OTHER, UNKNOWN;

        static Type get(int number) {
            // For example, 2 gives WORK; 4, 7 or -1 give UNKNOWN.
            return number >= 0 && number < UNKNOWN.ordinal() ? values()[number] : UNKNOWN;
        }
    }

    private final String formattedAddress;
    private final String street;
    private final String city;
    private final String region;
    private final String postcode;
    private final String country;
    private final Type type;
    private final String label;

    /**
     * Package-private: only this package builds addresses.
     */
    Address(String formattedAddress, String street, String city, String region, String postcode, String country, Type type, String label) {
        this.formattedAddress = formattedAddress;
        this.street = street;
        this.city = city;
        this.region = region;
        this.postcode = postcode;
        this.country = country;
        this.type = type;
        this.label = label;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCountry() {
        return country;
    }

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Joins the parts that are present with ", ", or gives null when there are none.
     */
    public static String format(String... parts) {
        StringBuilder address = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                // For example, ("1 Main St", null, "", "Springfield") gives "1 Main St,
                // Springfield".
                address.append(address.length() == 0 ? "" : ", ").append(part);
            }
        }
        return address.length() == 0 ? null : address.toString();
    }
}
