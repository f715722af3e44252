/*
 * Sorting helpers: file paths by the first letter of their file name, vCards by given then family
 * name, and a reversed copy of a conversion list. The two sort methods reorder the passed list in
 * place and return that same list; reverseConversions builds a new list and leaves its input
 * unchanged.
 */
package grant.contacts.export.utility;

import ezvcard.VCard;

import grant.contacts.export.model.Conversion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SortUtility {

    public SortUtility() {
    }

    public static ArrayList<String> sortFilesByName(ArrayList<String> files) {
        Collections.sort(files, new Comparator<String>() {
            // Only the first character of the lowercased name after the last "/" is compared, so
            // "/a/beta.vcf" and "/x/bravo.vcf" tie and keep their input order, since
            // Collections.sort is stable; a path ending in "/" gives an empty name and charAt(0)
            // throws.
            public int compare(String s1, String s2) {
                String fname1 = s1.substring(s1.lastIndexOf("/") + 1).toLowerCase(Locale.getDefault());
                String fname2 = s2.substring(s2.lastIndexOf("/") + 1).toLowerCase(Locale.getDefault());
                char c1 = fname1.charAt(0);
                char c2 = fname2.charAt(0);
                if (c1 == c2) {
                    return 0;
                }
                return c1 > c2 ? 1 : -1;
            }
        });
        return files;
    }

    public static List<VCard> sortContacts(List<VCard> list) {
        Collections.sort(list, new Comparator<VCard>() {
            public int compare(VCard lhs, VCard rhs) {
                String name_from_lhs = getContactName(lhs);
                String name_from_rhs = getContactName(rhs);
                // String.compareTo is case-sensitive, so uppercase names sort before lowercase
                // ones.
                return name_from_lhs.compareTo(name_from_rhs);
            }
        });

        return list;
    }

    /**
     * A card without a structured name yields " ", which sorts before any name starting with a
     * letter; a null given or family part becomes the text "null".
     */
    private static String getContactName(VCard vcard) {
        return (vcard.getStructuredName() == null ? "" : vcard.getStructuredName().getGiven()) + " " +
                (vcard.getStructuredName() == null ? "" : vcard.getStructuredName().getFamily());

    }


    public static ArrayList<Conversion> reverseConversions(ArrayList<Conversion> conversions) {
        ArrayList<Conversion> array = new ArrayList<>();
        // Reads from the last index down: for [A, B, C] size starts at 2 and reads indexes 2, 1,
        // 0, giving [C, B, A]; an empty input gives an empty list.
        int size = conversions.size() - 1;
        for (int i = 0; i < conversions.size(); i++) {
            array.add(conversions.get(size));
            size -= 1;
        }
        return array;
    }

}
