package grant.contacts.export.contacts;

import android.content.Context;

/**
 * Entry point to the phone's contacts: initialize once with a context, then read through
 * getQuery.
 */
public final class Contacts {

    /**
     * The application context, so no screen is held.
     */
    private static Context context;

    /**
     * Keeps the application context; calling it again is harmless.
     */
    public static void initialize(Context context) {
        Contacts.context = context.getApplicationContext();
    }

    public static Query getQuery() {
        // initialize must come first; otherwise the Query holds a null context.
        return new Query(context);
    }
}
