/*
 * Wraps a non-cancelable AlertDialog that shows a message, a progress bar and the progress as both
 * a percentage and a "value/max" count, with max fixed at 100. The constructor inflates the layout
 * and looks up the views once, and setMessage and setProgress write straight to those views, so
 * they work before or after show. show creates a new Dialog from the shared builder and keeps it,
 * and dismiss closes only that most recent one. dialog_is_visible is set true by show and false by
 * the builder's dismiss listener.
 */
package grant.contacts.export.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import grant.contacts.export.R;

public class ProgressUtility {

    AlertDialog.Builder progress = null;
    Dialog dialog = null;
    Activity context;
    ProgressBar progress_indicator = null;
    TextView progress_indicator_1, progress_indicator_2, info;
    boolean dialog_is_visible = false;

    @SuppressLint({"InflateParams"})
    public ProgressUtility(Activity context) {
        this.context = context;

        final LinearLayout ll_dialog = new LinearLayout(context);
        final View view = View.inflate(context, R.layout.dialog_progress_utility, ll_dialog);
        progress = new AlertDialog.Builder(context);
        progress.setView(ll_dialog);
        progress.setCancelable(false);
        // A listener set on the builder is attached to every dialog it creates, so each dismissal
        // clears the flag.
        progress.setOnDismissListener(dialog_interface -> dialog_is_visible = false);
        info = view.findViewById(R.id.info);
        progress_indicator_1 = view.findViewById(R.id.progress_indicator_1);
        progress_indicator_2 = view.findViewById(R.id.progress_indicator_2);
        progress_indicator = view.findViewById(R.id.progress_indicator);
    }

    public void setMessage(String message) {
        this.info.setText(message);
    }

    public void setProgress(int progress) {
        progress_indicator.setProgress(progress);
        // Both labels use the same number, so they agree only because getMax is 100:
        // setProgress(42) shows "42%" and "42/100".
        progress_indicator_1.setText(progress + "%");
        progress_indicator_2.setText(progress + "/" + getMax());
    }

    public void setCancelable(boolean cancelable) {
        this.progress.setCancelable(cancelable);
    }

    /**
     * This is the same builder show uses, so changes made to it affect later show calls only, not
     * a dialog already shown.
     */
    public AlertDialog.Builder getDialog() {
        return this.progress;
    }

    public void show() {
        dialog_is_visible = true;
        dialog = this.progress.create();
        dialog.show();
    }

    public void dismiss() {
        dismissDialog(context, dialog);
    }

    /**
     * Does nothing if dismiss runs before show (dialog still null), if the dialog is already
     * hidden, or if the activity is destroyed.
     */
    private static void dismissDialog(Activity activity, Dialog dialog) {
        if (activity == null) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public int getMax() {
        return 100;
    }

}
