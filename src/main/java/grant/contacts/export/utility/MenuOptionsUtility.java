package grant.contacts.export.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import grant.contacts.export.R;

/**
 * Static helpers behind the menu and file options: open an exported file in a viewer, or share it.
 */
public class MenuOptionsUtility {

    /**
     * uri is the exported file's content URI string; its type comes from the provider that holds it.
     */
    public static void viewFile(Context context, String uri) {
        Uri file = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, context.getContentResolver().getType(file));
        // The read grant lets the viewer open the content URI, which it could not read otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Outside an Activity, Android requires NEW_TASK to start an activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this type, so the user is asked to install a viewer.
            DialogUtility.showAlertDialog(context, context.getString(R.string.prompt_install_viewer));
        }
    }

    public static void shareFile(Context context, String uri) {
        Uri file = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The type comes from the provider, so the share targets match the file.
        intent.setType(context.getContentResolver().getType(file));
        intent.putExtra(Intent.EXTRA_STREAM, file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.prompt_share));
        // Outside an Activity, Android requires NEW_TASK here as well.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
