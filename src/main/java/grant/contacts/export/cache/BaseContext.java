/*
 * Single, lazily created holder of the current ExportContactActivity; the field stays null until a
 * caller sets it.
 */
package grant.contacts.export.cache;

import grant.contacts.export.ExportContactActivity;

public class BaseContext {

    static BaseContext obj = null;

    private BaseContext() {
    }

    public static BaseContext instance() {
        if (obj == null) {
            obj = new BaseContext();
        }
        return obj;
    }

    public ExportContactActivity activity;
}
