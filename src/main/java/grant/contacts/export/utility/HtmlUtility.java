/*
 * Exports contacts as a single HTML table off the main thread, then copies the file to the place
 * the user chose. exportContacts starts ExportDataToFile, whose constructor fixes a working path
 * in the app directory, and onPreExecute shows a progress dialog with a cancel button.
 * doInBackground builds one table row per row from ExportDataUtility.getData, writes the markup as
 * UTF-8, and if the write succeeded and the task was not cancelled, calls transferFile to copy,
 * record and open it. file_created carries the outcome to onPostExecute, which closes the dialog
 * and reports failures that happen before the copy.
 */
package grant.contacts.export.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import grant.contacts.export.R;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.file.FileHelper;
import grant.contacts.export.fragment.ContactListFragment;
import grant.contacts.export.fragment.ExportsFragment;
import grant.contacts.export.model.Conversion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class HtmlUtility {

	public static void exportContacts(final ContactListFragment context, final List<Contact> contacts, String file_name, String file_directory){
		// Runs on the thread pool so this export does not wait behind other AsyncTasks in the
		// serial default queue.
		new ExportDataToFile(context, contacts, file_name, file_directory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static class ExportDataToFile extends AsyncTask<String, Integer, String> {

		ContactListFragment context;
		List<Contact> contacts;
		/**
		 * Stays null when the app directory is unavailable, and doInBackground then returns
		 * without writing.
		 */
		String storage_file_path;
		String storage_file_extension = ".html";
		ProgressDialog progressDialog;
		String user_selected_name;
		String user_selected_directory;
		boolean file_created = false;
		// The activity the export was started from: a rotation during the export detaches the
		// fragment, whose getActivity() then returns null on the worker thread.
		Activity activity;

		public ExportDataToFile(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory){
			this.context = context;
			this.contacts = contacts;
			this.user_selected_name = user_selected_name;
			this.user_selected_directory = user_selected_directory;
			this.activity = context.getActivity();

			String saved_file_directory = FileHelper.getAppDirectory(context.getActivity());
			if(saved_file_directory!=null){
				storage_file_path = saved_file_directory+FileHelper.getRandomFileName()+storage_file_extension;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context.getActivity());
			progressDialog.setMessage(context.getResources().getString(R.string.prompt_exporting_contacts));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.setCancelable(false);
			// Cancelling flags the task; the loop checks it before each row and before the copy, so
			// nothing is written or copied, and onPostExecute is skipped.
			progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cancel(true);
				}
			});
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Leaves file_created false, so onPostExecute shows the failure alert.
			if(storage_file_path==null){
				return null;
			}

			try{
				List<String[]> data = ExportDataUtility.getData(activity, contacts);

				// The header row is always present, so with no contacts a table with one empty row
				// is still written.
				if(data.size()>0)
				{
					String table = "<table border=1 width='100%25' style=border-spacing:0px;>";

					int row_size = data.size();
					int rowCount = 0;

					for (String[] obj : data) {
						if(isCancelled()) return null;
						List<String> row = new ArrayList<>(Arrays.asList(obj));

						table += "<tr>";

						String columns = "";
						for(int i=0; i<row.size(); i++)
						{
							// Each cell is HTML-escaped, so characters like < and & in contact
							// data show as text, not markup; a space is appended after each value.
							columns += "<td style='font-size:14; padding: 15px; text-align: center;'>"+TextUtils.htmlEncode(String.valueOf(row.get(i)))+ " </td>";
						}

						table += columns + "</tr>";

						rowCount++;
						// Integer percentage of rows done, header included. For example, 2 of 7
						// rows gives 200/7 = 28.
						double percent = (double)((rowCount * 100) / row_size);
						progressDialog.setProgress((int)percent);
					}

					table += "</table>";

					// The file is written only after the whole table string is built, so a cancel
					// inside the loop leaves nothing on disk.
					FileUtils.writeStringToFile(new File(storage_file_path), table, "utf-8");

					// Reached only if the write did not throw.
					file_created = true;
				}
			}catch (Exception e){
				e.printStackTrace();
				file_created = false;
			}

			// The copy also runs on the worker thread; checking cancellation again skips it if
			// cancel came after the last row.
			if(file_created && !isCancelled()){
				transferFile();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// Any exception, an empty result or a missing path ends here; a failed copy reports on
			// its own in transferFile. The alert needs the fragment's screen, which a rotation may have
			// replaced.
			if(!file_created && context.isAdded()){
				DialogUtility.showAlertDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
			}
		}

		private void transferFile(){

			// Gives the copy's Uri, or null when the copy failed.
			Uri copied_file_path = FileHelper.copyBackupToDirectory(activity, user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);

			if(copied_file_path!=null){
				Conversion conversion = new Conversion();
				conversion.CONVERTED_FILE_PATH = copied_file_path.toString();
				conversion.CONVERTED_FILE_NAME = "";
				// Records the copy by its Uri string with an empty name, so it shows in the
				// exports list.
				ExportsFragment.addConvertedFile(activity, conversion);

				// The UI steps run only while the fragment is still attached to its screen.
				activity.runOnUiThread(()->{
					if(!context.isAdded()) return;
					context.openExports();
					FileHelper.viewBackup(context.getActivity(), copied_file_path.toString(), user_selected_directory);
				});
			}else{
				activity.runOnUiThread(()->{
					if(context.isAdded())
						DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
				});
			}
		}

		/**
		 * Same steps as transferFile, but calls the fragment directly on the current thread. It
		 * loads, appends to and saves the converted-file list itself rather than calling
		 * addConvertedFile.
		 */
		private void transferFile_(){

			Uri copied_file_path = FileHelper.copyBackupToDirectory(context.getActivity(), user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);

			if(copied_file_path!=null){
				Conversion conversion = new Conversion();
				conversion.CONVERTED_FILE_PATH = copied_file_path.toString();
				conversion.CONVERTED_FILE_NAME = "";
				ArrayList<Conversion> converted_files = ExportsFragment.getConvertedFiles(context.getActivity());
				converted_files.add(conversion);
				ExportsFragment.saveConvertedFiles(context.getActivity(), converted_files);

				context.openExports();
				FileHelper.viewBackup(context.getActivity(), copied_file_path.toString(), user_selected_directory);
			}else{
				DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
			}
		}
	}
}
