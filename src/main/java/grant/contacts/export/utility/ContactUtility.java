/*
 * Asks the user to confirm, then writes the vCards held in the shared ContactItemList singleton
 * into the device contacts on a background task. After a "yes", saveContacts copies each item's
 * vCard into a private list and clears the shared list before SaveContacts inserts them one by one
 * through ContactOperations. SaveContacts shows a progress dialog, updates it from the worker
 * through the UI thread, and ends with a success or failure alert. getAccounts separately lists
 * the account name and type of every raw contact row, and closeQuietly closes a Closeable without
 * surfacing checked exceptions.
 */
package grant.contacts.export.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import ezvcard.VCard;

import grant.contacts.export.ImportContactsActivity;
import grant.contacts.export.R;
import grant.contacts.export.cache.ContactItemList;
import grant.contacts.export.mapper.ContactOperations;
import grant.contacts.export.model.ContactAccount;
import grant.contacts.export.model.ContactItem;

import java.io.Closeable;
import java.util.ArrayList;

public class ContactUtility {

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must answer with a
     * button; only the positive button leads to saveContacts.
     */
    public static void saveContactDialog(final ImportContactsActivity context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.alert)
                .setMessage("\n" +
                        context.getString(R.string.prompt_import_message_1) + "\n\n" +
                        context.getString(R.string.prompt_import_message_2))
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is closed before saving starts, so the save task's own
                        // progress dialog is not stacked on top of it.
                        saveContacts(context);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * The vCards are copied out before the shared list is cleared, so the background task works on
     * its own list while the activity shows the emptied one; reversing the two steps would save
     * nothing.
     */
    public static void saveContacts(ImportContactsActivity context) {
        ArrayList<VCard> contacts = new ArrayList<>();
		
		for (int i=0; i<ContactItemList.instance().contact_items.size(); i++) {
			ContactItem contact = ContactItemList.instance().contact_items.get(i);
            contacts.add(contact.VCARD);
		}
		
        ContactItemList.instance().contact_items.clear();
        // This runs after the clear, so the activity already sees an empty shared list.
        context.updateListMode();

        SaveContacts saveContacts = new SaveContacts(context, contacts);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        saveContacts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class SaveContacts extends AsyncTask<String, Integer, String> {

        ImportContactsActivity context;
        ProgressUtility progressDialog = null;
        ArrayList<VCard> contacts;
        /**
         * This is set true only when the loop finishes without an exception; onPostExecute reads
         * it to choose the message.
         */
        boolean created = false;

        public SaveContacts(ImportContactsActivity context, ArrayList<VCard> contacts) {
            this.context = context;
            this.contacts = contacts;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressUtility(context);
            progressDialog.setMessage(context.getString(R.string.prompt_save_contacts) + "\n" + context.getString(R.string.prompt_please_wait));
            progressDialog.setCancelable(false);
            // Cancel flags the task; the loop stops before the next contact, and onPostExecute
            // with its messages is skipped.
            progressDialog.getDialog().setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                SaveContacts.this.cancel(true);
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // The divisor is used only inside the loop, so an empty list never divides by
                // zero; the loop does not run and created becomes true.
                int size = contacts.size();
                for (int i = 0; i < contacts.size(); i++) {
                    if (isCancelled()) return null;
                    VCard vCard = contacts.get(i);
                    // A new ContactOperations is built for each vCard, always with the same two
                    // null arguments.
                    ContactOperations contactOperations = new ContactOperations(context, null, null);
                    contactOperations.insertContact(vCard);

                    // The progress is a percentage of contacts done, for example 4 contacts give
                    // 25, 50, 75 and 100.
                    final int progress = (int) ((double) (i + 1) * 100 / size);
                    // The value is captured as a final local and posted to the UI thread, because
                    // the dialog is updated there.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(progress);
                        }
                    });
                }
                created = true;
            } catch (Exception e) {
                e.printStackTrace();
                created = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (created) {
				// The activity may have been destroyed during the save, so no dialog or ad is
				// shown on it then.
				if(context.isDestroyed()) return;
                // More than one contact gives the plural message; one or none gives the singular
                // one.
                if (contacts.size() > 1) {
                    DialogUtility.showAlertDialog(context, context.getString(R.string.prompt_contacts_saved));
                } else {
                    DialogUtility.showAlertDialog(context, context.getString(R.string.prompt_contact_saved));
                }
                context.showFullScreenAd();
            } else {
				if(context.isDestroyed()) return;
                DialogUtility.showAlertDialog(context, context.getString(R.string.prompt_contact_save_fail));
            }
        }
    }

    /**
     * Each raw contact row gives one entry, so an account appears once per contact it holds, with
     * no merging; a null cursor or an error gives an empty or partial list.
     */
    public static ArrayList<ContactAccount> getAccounts(Activity context) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<ContactAccount> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactAccount account = new ContactAccount();
                    // The column indexes come from the two-column projection, so both are found.
                    account.ACCOUNT_NAME = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                    account.ACCOUNT_TYPE = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                    list.add(account);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return list;
    }

    /**
     * A null argument is ignored; runtime exceptions from close are rethrown, while checked ones
     * such as IOException are dropped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
