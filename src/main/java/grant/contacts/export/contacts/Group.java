package grant.contacts.export.contacts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The phone's contact groups: GROUPS maps each group id to its title, and GROUP_NAMES lists the
 * titles in provider order, duplicates included.
 */
public class Group {
    /**
     * Keys are group ids as strings, as read from the cursor.
     */
    public HashMap<String, String> GROUPS = new HashMap<>();
    public ArrayList<String> GROUP_NAMES = new ArrayList<>();
}
