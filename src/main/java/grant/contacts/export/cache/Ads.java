/*
 * Single, lazily created holder of named integer counters that start at zero; any caller reaches
 * them through instance() and changes them directly.
 */
package grant.contacts.export.cache;

public class Ads {

    static Ads obj = null;

    private Ads() {
    }

    public static Ads instance() {
        if (obj == null) {
            obj = new Ads();
        }
        return obj;
    }

    public int open = 0;
    public int back = 0;
    public int play = 0;
    public int reload = 0;
    public int refresh = 0;
    public int task_done = 0;
    public int tab_swipe = 0;
    public int contact_loaded = 0;
}
