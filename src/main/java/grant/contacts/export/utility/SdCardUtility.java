/*
 * Lists root directories of storage volumes other than the primary external storage, such as
 * removable SD cards. getSdCardPaths asks for the app-specific files directory on each volume,
 * cuts each path at "/Android/data" to get the volume root, and keeps roots that differ from the
 * primary storage directory. Any exception is printed and the roots found so far are returned.
 */
package grant.contacts.export.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class SdCardUtility {
    
    private SdCardUtility() { }
    
    @SuppressLint("NewApi")
    public static ArrayList <String> getSdCardPaths( Context context ) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            final File[] files = context.getExternalFilesDirs(null);
            for( final File file : files ) {
                // An entry is null for a volume that is not currently available.
                if ( file != null ) {
                    final String applicationSpecificAbsolutePath = file.toString();
                    boolean isExternalContainer = applicationSpecificAbsolutePath.contains("/Android/data");
                    if (isExternalContainer) {
                        // For example "/storage/sdcard1/Android/data/pkg/files" yields
                        // "/storage/sdcard1".
                        final String rootPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().indexOf("/Android/data"));
                        final boolean hasExternalSd = !rootPath.equals(Environment.getExternalStorageDirectory().toString());
                        if ( hasExternalSd ) {
                            list.add(rootPath);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
