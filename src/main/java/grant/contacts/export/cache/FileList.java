/*
 * Single, lazily created holder of a shared list of strings, empty at start and changed in place.
 */
package grant.contacts.export.cache;

import java.util.ArrayList;

public class FileList {

    static FileList obj = null;

    private FileList() {
    }

    public static FileList instance() {
        if (obj == null) {
            obj = new FileList();
        }
        return obj;
    }

    public ArrayList<String> file_list = new ArrayList<>();
}
