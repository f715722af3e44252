/*
 * Single, lazily created holder of one shared boolean flag, false until a caller sets it.
 */
package grant.contacts.export.cache;

public class Exit {

    static Exit obj = null;

    private Exit() {
    }

    public static Exit instance() {
        if (obj == null) {
            obj = new Exit();
        }
        return obj;
    }

    public boolean exit = false;
}
