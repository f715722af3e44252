/*
 * Decides whether the app may read and write contacts and reports the outcome through a single
 * boolean callback. requestContactAccess checks both permissions and shows an explanatory dialog
 * only when one is missing. The dialog's positive button hands off to a Dexter multi-permission
 * request, and that request's report becomes the callback value. Denying in the dialog or in the
 * system prompt both yield false.
 */
package grant.contacts.export.file;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import grant.contacts.export.R;

import java.util.List;

public class ContactAccess {

    public static void requestContactAccess(Activity activity, OnContactAccessListener listener) {
        // Below API 23 there are no runtime permissions, since manifest permissions are granted at
        // install, so access is reported without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onContactAccessResult(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            int writeResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);
            // Both permissions must be granted. If only read is held, for example, the dialog
            // still appears and both are requested again.
            if (readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED) {
                listener.onContactAccessResult(true);
            } else {
                requestContactAccessDialog(activity, listener);
            }
        }
    }

    public static void requestContactAccessDialog(Activity activity, OnContactAccessListener listener) {
        // The dialog is not cancelable, so a back press or an outside tap cannot close it without
        // the listener hearing an answer; the user must choose a button.
        new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.prompt_contact_access_title).setMessage(R.string.prompt_contact_access).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                listener.onContactAccessResult(false);
            }
        }).setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // This guard keeps the API 23 requirement of requestAccess. On older versions,
                // Grant just closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestAccess(activity, listener);
                }
            }
        }).create().show();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void requestAccess(Activity activity, OnContactAccessListener listener){
        MultiplePermissionsListener multiPermissionsListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // A single denied permission, including a permanent denial, makes the result
                // false.
                if (report.areAllPermissionsGranted()) {
                    // Permission granted by the user
                    listener.onContactAccessResult(true);
                } else {
                    // Permission denied, handle accordingly
                    listener.onContactAccessResult(false);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // This method is called when the user denies a permission and should be shown a rationale for the permission request
                token.continuePermissionRequest();
            }
        };

        Dexter.withContext(activity)
                .withPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .withListener(multiPermissionsListener)
                .check();
    }

    public interface OnContactAccessListener {
        void onContactAccessResult(boolean result);
    }
}
