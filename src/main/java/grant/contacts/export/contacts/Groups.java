package grant.contacts.export.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;

/**
 * Reads the contact groups and each contact's group membership from the contacts provider.
 */
public class Groups {

    /**
     * Deleted groups and groups with no title are left out. A null cursor gives an empty Group.
     */
    public static Group getGroupList(Context context) {

        Group group = new Group();

        String[] projection = new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE};
        // With the argument "0", only groups not marked deleted are read.
        String selection = ContactsContract.Groups.DELETED + " = ?";

        Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection, selection, new String[]{"0"}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 1 is TITLE and column 0 is _ID, by the order of the projection.
                String title = cursor.getString(1);
                if (title != null) {
                    group.GROUPS.put(cursor.getString(0), title);
                    // Two groups with the same title, say "Friends" in two accounts, give two
                    // entries here.
                    group.GROUP_NAMES.add(title);
                }
            }
            Accounts.closeQuietly(cursor);
        }

        return group;
    }

    /**
     * Maps each contact id, as a string, to the title of its group in groups. A contact in several
     * groups gets the last one read; a contact in none is absent.
     */
    public static HashMap<String, String> getGroupData(Context context, HashMap<String, String> groups) {

        HashMap<String, String> group_data = new HashMap<>();

        String[] projection = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID};
        String selection = ContactsContract.Data.MIMETYPE + " = ?";
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE};

        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // GROUP_ROW_ID is read as a string so it matches the GROUPS keys. Memberships of
                // groups missing from the map are skipped.
                String title = groups.get(cursor.getString(1));
                if (title != null) {
                    // A later membership replaces an earlier one.
                    group_data.put(cursor.getString(0), title);
                }
            }
            Accounts.closeQuietly(cursor);
        }

        return group_data;
    }
}
