/*
 * Decides whether the app may use device storage and, if not yet, asks the user through a dialog
 * and then the system permission prompt via Dexter. requestStorageAccess stores the media
 * permission for the request type in shared static fields, then branches on the Android version.
 * The dialog and hasStorageAccess read those fields back, so on Android 13 and later they act on
 * whatever type was last requested. Outcomes reach the caller through OnStorageAccessListener
 * callbacks, never as return values.
 */
package grant.contacts.export.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import grant.contacts.export.R;

import java.util.List;

public class StorageAccess
{
    /**
     * The permission is chosen first because hasStorageAccess and the dialog both read the static
     * fields set here. Example on Android 13 with VIDEO: permission becomes READ_MEDIA_VIDEO, and
     * the dialog appears unless it is already granted. DOCUMENT on the same version reports true
     * at once without asking.
     */
    public static void requestStorageAccess(Activity activity, RequestType request_type, OnStorageAccessListener listener)
    {
        // DOCUMENT matches none of these branches, so the fields keep whatever an earlier call
        // set.
        if (request_type == RequestType.IMAGE) {
            permission = permission_image;
            manifest_permission = manifest_permission_image;
        } else if (request_type == RequestType.AUDIO) {
            permission = permission_audio;
            manifest_permission = manifest_permission_audio;
        } else if (request_type == RequestType.VIDEO) {
            permission = permission_video;
            manifest_permission = manifest_permission_video;
        }

        if (hasStorageAccess(activity)) {
            listener.onStorageAccessResult(true);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onStorageAccessResult(true);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            requestStorageAccessDialog(activity, listener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //if request type is document
            if (request_type == RequestType.DOCUMENT)
            {
                listener.onStorageAccessResult(true);
            }
            else {
                requestStorageAccessDialog(activity, listener);
            }
        }
    }


    /**
     * Follows the same version rules as requestStorageAccess; on Android 13 and later the answer
     * depends on the type last passed to it.
     */
    public static boolean hasStorageAccess(Activity activity)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            return activity.checkSelfPermission(permission_write_to_storage) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }


    /**
     * Not cancelable, so back and outside taps do nothing and the user must pick Cancel or Grant.
     */
    public static void requestStorageAccessDialog(Activity activity, OnStorageAccessListener listener)
    {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.prompt_storage_access_title)
                .setMessage(R.string.prompt_storage_access)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        listener.onStorageAccessResult(false);
                    }
                })
                .setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Requests the same permission that hasStorageAccess checks on this
                        // version, so a grant here makes the next check pass.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                            storageAccessRequest(activity, listener, manifest_permission_write_to_storage);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            storageAccessRequest(activity, listener, manifest_permission);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Maps Dexter's granted and denied results to true and false. The parameter shadows the static
     * field of the same name, so the value passed in is what gets requested.
     */
    public static void storageAccessRequest(Activity activity, OnStorageAccessListener listener, String permission)
    {
        Dexter.withContext(activity)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse)
                    {
                        listener.onStorageAccessResult(true);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse)
                    {
                        listener.onStorageAccessResult(false);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken)
                    {
                        // Goes straight on to the system prompt without showing a rationale of its
                        // own.
                        permissionToken.continuePermissionRequest();
                    }

                })
                .check();
    }


    /**
     * Check if a previously selected uri to a file can be read and written
     *
     * @param context     our calling context
     * @param treeUri the tree uri to check for
     * @return true for yes, otherwise false
     */
    public static boolean canReadAndWriteUri(Context context, Uri treeUri)
    {
        // Only grants persisted earlier are listed, so a URI granted just for this session counts
        // as not accessible.
        List<UriPermission> persistedUriList = context.getContentResolver().getPersistedUriPermissions();
        boolean found = false;
        for (UriPermission uriPermission : persistedUriList)
        {
            if (uriPermission.getUri().equals(treeUri))
            {
                // A read-only or write-only grant on the matching URI leaves found false.
                if (uriPermission.isReadPermission() && uriPermission.isWritePermission())
                {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * The plain string and the Manifest constant name the same permission; hasStorageAccess checks
     * the former and the dialog requests the latter.
     */
    static String permission_write_to_storage = "android.permission.WRITE_EXTERNAL_STORAGE";
    static String manifest_permission_write_to_storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Written by requestStorageAccess and read by hasStorageAccess and the Grant button; being
     * static, one request's choice carries over to later calls.
     */
    static String permission = "";
    static String manifest_permission = "";

    //Image
    static String manifest_permission_image = Manifest.permission.READ_MEDIA_IMAGES;
    static String permission_image = "android.permission.READ_MEDIA_IMAGES";

    //Audio
    static String manifest_permission_audio = Manifest.permission.READ_MEDIA_AUDIO;
    static String permission_audio = "android.permission.READ_MEDIA_AUDIO";

    //Video
    static String manifest_permission_video = Manifest.permission.READ_MEDIA_VIDEO;
    static String permission_video = "android.permission.READ_MEDIA_VIDEO";

    RequestType request_type = RequestType.IMAGE;


    public interface OnStorageAccessListener
    {
        void onStorageAccessResult(boolean granted);
    }

    /**
     * DOCUMENT has no media permission and on Android 13 and later needs no prompt.
     */
    public enum RequestType{
        IMAGE,
        AUDIO,
        VIDEO,
        DOCUMENT
    }
}
