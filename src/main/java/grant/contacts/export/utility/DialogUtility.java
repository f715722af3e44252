/*
 * Builds and shows modal dialogs whose single OK button only dismisses them: a plain message, the
 * same message under an alert title, or the titled alert with its message parsed as HTML.
 */
package grant.contacts.export.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import grant.contacts.export.R;

public class DialogUtility {


	/**
	 * setCancelable(false) stops back presses and outside taps from closing the dialog, so OK is
	 * the only way out; the other two dialogs behave the same.
	 */
	public static void showDialog(final Context mContext, String message){
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(mContext.getString(R.string.okay), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	public static void showAlertDialog(final Context mContext, String message){
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setTitle(R.string.alert)
				.setMessage(message)
				.setPositiveButton(mContext.getString(R.string.okay), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	public static void showHtmlDialog(final Context mContext, String message){

		Spanned spanned;

		// Html.fromHtml(String) is deprecated from API 24, so newer devices use the overload that
		// takes a mode flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// FROM_HTML_MODE_LEGACY behaves the same as Html.fromHtml(String) in previous API versions.
			spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
		} else {
			spanned = Html.fromHtml(message);
		}

		// Unlike the other two, this builds the AndroidX AlertDialog, so mContext needs an
		// AppCompat theme.
		androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setTitle(R.string.alert)
				.setMessage(spanned)
				.setPositiveButton(mContext.getString(R.string.okay), (dialog1, which) -> dialog1.dismiss()).create();
		dialog.show();
	}
}
