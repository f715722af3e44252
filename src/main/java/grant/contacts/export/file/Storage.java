/*
 * Looks up starting locations on the device's storage volumes for the folder picker. The
 * constructor caches the volume list from StorageManager, and getStorageDirectory dispatches on
 * the requested StorageType to a matching lookup. Each lookup takes the initial URI from the
 * volume's own open-document-tree intent. A lookup returns null unless the API level is high
 * enough and the URI belongs to the external storage documents provider.
 */
package grant.contacts.export.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.util.List;

public class Storage {

    StorageManager sm;
    /**
     * This is null below API 24, where getStorageVolumes is unavailable.
     */
    List<StorageVolume> volumes;

    /**
     * The Activity is only needed for the service lookup and is not kept.
     */
    public Storage(Activity activity) {
        sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            volumes = sm.getStorageVolumes();
        }
    }

    public int getStorageCount() {
        // Without a volume list, one volume is assumed.
        if(volumes == null) return 1;
        else return volumes.size();
    }

    /**
     * Any type other than the three handled here yields null.
     */
    public Uri getStorageDirectory(StorageType storageType) {
        if(storageType == StorageType.EXTERNAL) return getExternalStorageDirectory();
        else if(storageType == StorageType.SD_CARD) return getSdCardDirectory();
        else if(storageType == StorageType.USB_DISK) return getUsbDiskDirectory();
        else return null;
    }

    private Uri getExternalStorageDirectory() {
        Uri result = null;
        // volumes is null below API 24, which gives null here as it does below API 29.
        if(volumes != null && volumes.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                StorageVolume storageVolume = volumes.get(0);
                // createOpenDocumentTreeIntent exists from API 29. Only its EXTRA_INITIAL_URI
                // extra is read; the intent itself is never started.
                Intent intent = storageVolume.createOpenDocumentTreeIntent();
                if (intent != null && intent.hasExtra(DocumentsContract.EXTRA_INITIAL_URI)) {
                    Bundle extras = intent.getExtras();
                    if(extras != null) {
                        // The extra is read as a plain Object and its string form is parsed again,
                        // which works whether a Uri or a string was stored.
                        Object obj = extras.get(DocumentsContract.EXTRA_INITIAL_URI);
                        if(obj != null) {
                            String uriString = obj.toString();
                            if(uriString != null) {
                                Uri uri = Uri.parse(uriString);
                                if (uri != null && isExternalStorageDocument(uri)) result = uri;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private Uri getSdCardDirectory() {
        Uri result = null;
        // A second volume is required; with only one volume, null is returned.
        if(volumes != null && volumes.size() > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                StorageVolume storageVolume = volumes.get(1);
                Intent intent = storageVolume.createOpenDocumentTreeIntent();
                if (intent != null && intent.hasExtra(DocumentsContract.EXTRA_INITIAL_URI)) {
                    Bundle extras = intent.getExtras();
                    if(extras != null) {
                        Object obj = extras.get(DocumentsContract.EXTRA_INITIAL_URI);
                        if(obj != null) {
                            String uriString = obj.toString();
                            if(uriString != null) {
                                Uri uri = Uri.parse(uriString);
                                if (uri != null && isExternalStorageDocument(uri)) result = uri;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private Uri getUsbDiskDirectory() {
        Uri result = null;
        // Reads index 1 exactly as getSdCardDirectory does, so both types return the same URI when
        // a second volume exists.
        if(volumes != null && volumes.size() > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                StorageVolume storageVolume = volumes.get(1);
                Intent intent = storageVolume.createOpenDocumentTreeIntent();
                if (intent != null && intent.hasExtra(DocumentsContract.EXTRA_INITIAL_URI)) {
                    Bundle extras = intent.getExtras();
                    if(extras != null) {
                        Object obj = extras.get(DocumentsContract.EXTRA_INITIAL_URI);
                        if(obj != null) {
                            String uriString = obj.toString();
                            if(uriString != null) {
                                Uri uri = Uri.parse(uriString);
                                if (uri != null && isExternalStorageDocument(uri)) result = uri;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private boolean isExternalStorageDocument(Uri uri) {
        // Calling equals on the constant first also gives false for a URI with no authority.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

}
