/*
 * Copies a content URI's bytes into a "uri" folder under the first external files directory, and
 * empties that folder on request. copy returns the absolute path of the copy, or null when the uri
 * is null, no external directory is available, or any step of the copy fails. clearCache deletes
 * the files copy left there.
 */
package grant.contacts.export.utility;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriToFile {

    public static final String URI = "uri";

    public static String copy(Context context, Uri uri, String file_name) {
        if (uri == null){ return null; }
        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        if (externalFilesDirs.length > 0 && externalFilesDirs[0] != null){
            File uri_dir = new File(externalFilesDirs[0].getAbsolutePath() + File.separator + URI);
            if (!uri_dir.exists()){ uri_dir.mkdirs(); }
            // file_name is used as given, so an existing file with that name is overwritten.
            File dest_file = new File(uri_dir.getAbsolutePath() + File.separator + file_name);
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(dest_file)) {

                byte[] buffer = new byte[1024];
                int read;

                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                return dest_file.getAbsolutePath();
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }else{ return null; }
    }

    public static void clearCache(Activity activity) {
        File[] externalFilesDirs = activity.getExternalFilesDirs(null);
        if (externalFilesDirs.length > 0 && externalFilesDirs[0] != null){
            File uri_dir = new File(externalFilesDirs[0].getAbsolutePath() + File.separator + URI);
            if (uri_dir.exists()){
                File[] list_files = uri_dir.listFiles();
                // Deletes each direct entry but keeps the folder. File.delete fails on a non-empty
                // subfolder, so such a folder stays.
                for (File file : list_files){
                    file.delete();
                }
            }
        }
    }

}
