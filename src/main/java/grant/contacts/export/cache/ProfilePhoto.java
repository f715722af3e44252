/*
 * Single, lazily created holder of one shared Bitmap, null until a caller stores one.
 */
package grant.contacts.export.cache;

import android.graphics.Bitmap;

public class ProfilePhoto {

    static ProfilePhoto obj = null;

    private ProfilePhoto() {
    }

    public static ProfilePhoto instance() {
        if (obj == null) {
            obj = new ProfilePhoto();
        }
        return obj;
    }

    public Bitmap PROFILE_PHOTO = null;
}
