/*
 * Static helpers for exported files. They create uniquely named documents inside a user-chosen
 * folder tree, copy a locally written export into them, and describe and show the result. They
 * also format sizes and dates and clear cached exports from the app's external files directory.
 * The export path is copyBackupToDirectory (or copyBackupToDirectory_): it resolves the tree URI,
 * creates a document, naming it through generateFileName when needed, and fills it with copyFile.
 * viewBackup can then show a dialog for the returned URI.
 */
package grant.contacts.export.file;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import grant.contacts.export.R;
import grant.contacts.export.utility.DeviceInfo;
import grant.contacts.export.utility.MenuOptionsUtility;
import grant.contacts.export.utility.UriToFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class FileHelper {

    /**
     * Always creates the document as application/octet-stream, under a name that does not clash
     * with existing children; uri is the tree URI string.
     */
    public static Uri createFile(Context context, String fileName, String extension, String uri) throws FileNotFoundException {
        DocumentFile directory = DocumentFile.fromTreeUri(context, Uri.parse(uri));
        DocumentFile file = directory.createFile("application/octet-stream", generateFileName(directory, fileName, extension));
        return file.getUri();
    }

    /**
     * Counts up from 1 until a name is free. Example: with "contacts" and ".vcf", if
     * "contacts.vcf" and "contacts(1).vcf" are present, it returns "contacts(2).vcf". The
     * directory is listed only once, so names created in the meantime are not seen.
     */
    public static String generateFileName(DocumentFile directory, String fileName, String extension) {
        String newFileName = fileName + extension;
        int index = 1;
        boolean exists = true;
        DocumentFile[] files = directory.listFiles();
        while(exists) {
            if(findFile(newFileName, files) == null) {
                exists = false;
            } else {
                newFileName = fileName + "(" + index + ")" + extension;
                index = index + 1;
            }
        }
        return newFileName;
    }

    public static DocumentFile findFile(String fileName, DocumentFile[] files) {
        for(DocumentFile file : files) {
            // This is an exact, case-sensitive match. A child with a null name never matches,
            // because equals is called on fileName.
            if(fileName.equals(file.getName())) return file;
        }
        return null;
    }

    public static String getAppDirectory(Context context) {
        if(context == null) return null;
        // The first entry is the app-specific directory on primary external storage; secondary
        // volumes follow it. Null is returned when the context is null, no directory is listed, or
        // the first one is missing on disk.
        File[] dirs = context.getExternalFilesDirs(null);
        if(dirs != null && dirs.length > 0) {
            // The returned path always ends with a separator, so callers can append a file name
            // directly.
            File directory = new File(dirs[0].getAbsolutePath()+ File.separator);
            if(directory.exists())
                return directory.getAbsolutePath()+ File.separator;
        }
        return null;
    }

    public static File getAppDirectoryFile(Context context) {
        if(context == null) return null;
        File[] dirs = context.getExternalFilesDirs(null);
        if(dirs != null && dirs.length > 0) {
            File directory = new File(dirs[0].getAbsolutePath()+ File.separator);
            if(directory.exists())
                return directory;
        }
        return null;
    }

    /**
     * fileUri is the exported file's URI string. The dialog shows its extension, the folder name and
     * the file name, and can open the file.
     */
    public static void viewBackup(Context context, String fileUri, String uri) {

        if(context == null) return;
        if(fileUri == null) return;
        if(uri == null) return;

        DocumentFile directory = DocumentFile.fromTreeUri(context, Uri.parse(uri));
        // Decoding turns escaped separators back into slashes so the extension and name can be cut
        // from the path. For example, "primary%3AContacts%2Fout.vcf" becomes
        // "primary:Contacts/out.vcf", giving "VCF" and "out.vcf".
        String fileURL = Uri.decode(fileUri);

        String message = directory.getName();
        message = "" + message;

        String highlightString = FilenameUtils.getExtension(fileURL).toUpperCase(Locale.getDefault());
        // The message bolds the upper-cased extension and folder name, then shows a short path
        // made of the folder name and the file name.
        String parsedHTML = "<br/><b>" + highlightString + "</b> " + context.getText(R.string.prompt_pdf_saved) +" <b>'"+message.toUpperCase(Locale.getDefault())+"'</b> "+ context.getText(R.string.prompt_directory) + "<br/><br/><b>" + ".../" + message + "/" + FilenameUtils.getName(fileURL) + "</b><br/>";
        Spanned spanned;
        // The overload that takes a flag exists from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(parsedHTML, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(parsedHTML);
        }

        new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.alert).setMessage(spanned).setPositiveButton(context.getString(R.string.view_file), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                // The undecoded fileUri is passed on, not fileURL.
                MenuOptionsUtility.viewFile(context, fileUri);
                di.dismiss();
            }
        }).setNegativeButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        }).create().show();

    }

    /**
     * Works like copyBackupToDirectory, but always uses createFile's octet-stream type and
     * deduplicated name. Returns the new document's URI, or null when creation or copying fails.
     */
    public static Uri copyBackupToDirectory_(Context context, String file, String extension, String sourcePath, String uri) {
        Uri destination = null;
        try {
            destination = createFile(context, file, extension, uri);
            if(copyFile(context, new File(sourcePath), destination)) {
                return destination;
            } else {
                destination = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            destination = null;
        }
        return destination;
    }

    public static Uri copyBackupToDirectory(Context context, String file, String extension, String sourcePath, String uri) {
        Uri destination = null;
        try {
            DocumentFile directory = DocumentFile.fromTreeUri(context, Uri.parse(uri));
            DocumentFile pickedFile = null;
            String ext = extension;
            // MimeTypeMap expects the extension without a dot, so ".vcf" becomes "vcf".
            if(extension.contains(".")) ext = extension.replace(".", "");
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            // A known type creates the document under file plus extension exactly as given. Only
            // an unknown type goes through generateFileName with application/octet-stream.
            if(type != null) {
                pickedFile = directory.createFile(type, file + extension);
            } else {
                String newFileName = generateFileName(directory, file, extension);
                pickedFile = directory.createFile("application/octet-stream", newFileName);
            }
            if(pickedFile != null) {
                destination = pickedFile.getUri();
                if(copyFile(context, new File(sourcePath), destination)) {
                    return destination;
                } else {
                    destination = null;
                }
            } else {
                destination = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            destination = null;
        }
        return destination;
    }

    public static boolean copyFile(Context context, File src, Uri dest) {
        // Mode "w" may not truncate existing content, so a longer old file could keep trailing
        // bytes; here the target is always newly created. All three are closed, on failure too.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(dest, "w");
             FileOutputStream fOut = new FileOutputStream(pfd.getFileDescriptor());
             BufferedInputStream bis = new BufferedInputStream(new FileInputStream(src))) {
            // Copies in 1024-byte chunks until read reports end of stream (-1), flushing after
            // each chunk. Any exception, including a missing source or a destination that cannot
            // be opened, returns false.
            byte[] b = new byte[1024];
            int noOfBytes = 0;
            while ((noOfBytes = bis.read(b)) > 0) {
                fOut.write(b, 0, noOfBytes);
                fOut.flush();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static String getFileSize(DocumentFile file) {
        if(file.exists()) {
            DecimalFormat precision = new DecimalFormat();
            precision.setMaximumFractionDigits(2);
            // The byte count is divided by 1024 as a long before conversion, so the kilobyte value
            // is whole: 1536 bytes give 1 and "1KB". From 1024 KB on, MB is shown with up to two
            // decimals; in an English locale, 1,572,864 bytes give 1536 KB and then "1.5MB".
            double size = (double) (file.length() / 1024);
            if(size >= 1024) {
                double newSize = size / 1024;
                return precision.format(newSize) + "MB";
            } else {
                return precision.format(size) + "KB";
            }
        } else {
            return "";
        }
    }

    /**
     * Applies the same rule as the DocumentFile overload to a path; a missing file gives an empty
     * string.
     */
    public static String getFileSize(String path) {
        if(new File(path).exists()) {
            DecimalFormat precision = new DecimalFormat();
            precision.setMaximumFractionDigits(2);
            double size = (double) (new File(path).length() / 1024);
            if(size >= 1024) {
                double newSize = size / 1024;
                return precision.format(newSize) + "MB";
            } else {
                return precision.format(size) + "KB";
            }
        } else {
            return "";
        }
    }

    /**
     * Applies the same formatting to a raw byte count, with no existence check.
     */
    public static String getFileSize(long bytes) {
        DecimalFormat precision = new DecimalFormat();
        precision.setMaximumFractionDigits(2);
        double size = (double) (bytes / 1024);
        if(size >= 1024) {
            double newSize = size / 1024;
            return precision.format(newSize) + "MB";
        } else {
            return precision.format(size) + "KB";
        }
    }

    /**
     * Returns an empty string for a missing file; otherwise it returns the label from
     * getFormattedDate.
     */
    public static String getFileDate(Context context, DocumentFile file) {
        if(file.exists()) {
            return getFormattedDate(context, file.lastModified());
        } else {
            return "";
        }
    }

    public static String getFileDate(Context context, String path) {
        File file = new File(path);
        if(file.exists()) {
            return getFormattedDate(context, file.lastModified());
        } else {
            return "";
        }
    }

    public static boolean deleteFile(String path) {
        File fileOrDirectory = new File(path);
        if(fileOrDirectory.exists()) {
            try {
                // Returns true once the canonical path resolves, whatever delete() reports. It
                // returns false when the file is missing or canonicalization throws.
                fileOrDirectory.getCanonicalFile().delete();
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public static String getFormattedDate(Context context, long timeInMilliseconds) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeInMilliseconds);
        Calendar now = Calendar.getInstance();
        // Compares calendar fields in the default time zone rather than elapsed time. Yesterday
        // means the same month and year with a day of month one lower. Other dates in the current
        // year show weekday, month and day; older dates show month, day and year.
        if(now.get(Calendar.DAY_OF_MONTH) == time.get(Calendar.DAY_OF_MONTH) &&
                now.get(Calendar.MONTH) == time.get(Calendar.MONTH) &&
                now.get(Calendar.YEAR) == time.get(Calendar.YEAR))
            return context.getString(R.string.today);
        if(now.get(Calendar.DAY_OF_MONTH) - time.get(Calendar.DAY_OF_MONTH) == 1 &&
                now.get(Calendar.MONTH) == time.get(Calendar.MONTH) &&
                now.get(Calendar.YEAR) == time.get(Calendar.YEAR))
            return context.getString(R.string.yesterday);
        if(now.get(Calendar.YEAR) == time.get(Calendar.YEAR))
            return DateFormat.format("EEE, MMM d", time).toString();
        return DateFormat.format("MMM dd yyyy", time).toString();
    }

    public static String getRandomFileName() {
        Calendar now = Calendar.getInstance();
        // Builds a name from the current time in 12-hour form with dots, then the AM/PM marker,
        // then month-day-year without padding, formatted in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh.mm.ss a M-d-yyyy");
        return dateFormat.format(now.getTime());
    }

    public static String getTime() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh.mm.ss a");
        return dateFormat.format(now.getTime());
    }

    public static String getDate() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("M-d-yyyy");
        return dateFormat.format(now.getTime());
    }

    public static Uri getDocumentUri(Context context, Uri uri) {
        Uri documentUri = null;
        // A URI that is already a document URI is kept as is. Otherwise, MediaStore conversion is
        // tried from API 26, and the input is returned whenever no conversion happened or the
        // conversion failed.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            documentUri = uri;
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    documentUri = MediaStore.getDocumentUri(context, uri);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if(documentUri == null)
            documentUri = uri;
        return documentUri;
    }

    public static void clearUriCache(Activity activity) {
        UriToFile.clearCache(activity);
    }

    public static void clearDocumentCache(Activity activity) {
        if(activity == null) return;
        File cache = getAppDirectoryFile(activity);
        if(cache != null && cache.exists() && cache.isDirectory()) {
            // Deletes only files whose lower-cased extension is one of the listed export formats;
            // all other files are left in place.
            File[] files = cache.listFiles();
            for(File file : files) {
                if (file != null) {
                    String extension = FilenameUtils.getExtension(file.getAbsolutePath()).toLowerCase(Locale.getDefault());
                    if (extension.equals("csv") ||
                            extension.equals("html") ||
                            extension.equals("json") ||
                            extension.equals("pdf") ||
                            extension.equals("vcf") ||
                            extension.equals("txt") ||
                            extension.equals("tsv") ||
                            extension.equals("xls") ||
                            extension.equals("xlsx")
                    ) {
                        file.delete();
                    }
                }
            }
        }
    }

    public static void addFileToUserGallery(Context context, String filePath) {
        if(context == null || filePath == null) return;
        // The scan runs only when DeviceInfo.isLegacyDevice() returns true. The MIME type is left
        // null and the completion callback does nothing.
        if(DeviceInfo.isLegacyDevice()) {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) { }
            });
        }
    }

}
