package grant.contacts.export.utility;

import android.os.Build;

public class DeviceInfo {

    private DeviceInfo() { }

    // Returns true if the device is running Android 9 or lower
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
