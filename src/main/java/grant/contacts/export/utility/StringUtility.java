/*
 * Holds a Context and looks up string resources by id through it.
 */
package grant.contacts.export.utility;

import android.content.Context;

public class StringUtility {

    Context context;

    public StringUtility(Context c) {
        this.context = c;
    }

    public String getText(int id) {
        return this.context.getString(id);
    }

}
