/*
 * Shows each exported file as a card in a list and lets the user act on it. The adapter shares the
 * caller's list of Conversion entries, each holding a document URI string. Each bind reads the
 * file's name, size, date and extension on a worker thread and posts them to the card on the main
 * thread. The options icon opens a menu to view, share or delete the file. Deleting asks for
 * confirmation, deletes in the background, shows a toast, then calls back into the fragment to
 * drop the saved entry and reload. The RecyclerView captured on attach is used afterwards to
 * scroll.
 */
package grant.contacts.export.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import grant.contacts.export.R;
import grant.contacts.export.cache.BaseContext;
import grant.contacts.export.file.FileHelper;
import grant.contacts.export.fragment.ExportsFragment;
import grant.contacts.export.model.Conversion;
import grant.contacts.export.utility.MenuOptionsUtility;
import grant.contacts.export.utility.UploadManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;

public class ExportsAdapter extends RecyclerView.Adapter<ExportsAdapter.ViewHolder> {

    /**
     * The constructor replaces this with the caller's own list reference, so the adapter sees
     * later changes to that list once it is notified.
     */
    ArrayList<Conversion> conversions = new ArrayList<>();
    /**
     * Supplies the activity and strings, and the deleteSavedFiles and loadBackups callbacks used
     * after a successful delete.
     */
    ExportsFragment context;
    /**
     * Null until onAttachedToRecyclerView runs; deleteFile reads its layout manager to scroll
     * after removing a file.
     */
    RecyclerView rv;

    public ExportsAdapter(ExportsFragment context, ArrayList<Conversion> conversions) {

        this.conversions = conversions;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        this.rv = rv;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exports, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // getItemCount reports one more position than there are entries, so the last position
        // always takes the else branch; with 3 entries, positions 0 to 2 show files and position 3
        // shows a hidden card.
        if (position < conversions.size()) {
            holder.cv.setVisibility(View.VISIBLE);

            // A content URI string, captured by the lambdas and the click listener below, so each
            // of them refers to the file of this bind.
            String file_path = conversions.get(position).CONVERTED_FILE_PATH;
            // Marks which file this holder now shows, so a lookup from an earlier bind can tell.
            holder.itemView.setTag(file_path);

            // A new single-thread executor for each bind keeps the document lookups, which query
            // the content provider, off the main thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(() -> {
                //Background work here

                Uri filePath = Uri.parse(file_path);
                DocumentFile backupFile = DocumentFile.fromSingleUri(context.getActivity(), filePath);

                String name = "" + backupFile.getName();
                String size = "" + FileHelper.getFileSize(backupFile);
                String date = "" + FileHelper.getFileDate(context.getActivity(), backupFile);
                // Uppercased in the default locale, so a name like backup.vcf shows VCF; a name
                // without a dot gives an empty extension.
                String ext = FilenameUtils.getExtension(name).toUpperCase(Locale.getDefault());

                // Results go back through the main-looper handler because views may only be
                // touched on the UI thread. A late result is dropped once the holder has been
                // rebound to another file.
                handler.post(() -> {
                    //UI Thread work here
                    if (!file_path.equals(holder.itemView.getTag())) return;
                    holder.file_name.setText(name);
                    holder.file_size.setText(size);
                    holder.file_length.setText(date);
                    holder.extension.setText(ext);
                });
            });

            // shutdown does not cancel the task already submitted; it only refuses new ones, so
            // the worker thread ends once the lookup finishes.
            executor.shutdown();

            // Hides the icon for 50 ms before opening the menu. The Handler made here is bound to
            // the main thread's looper because click callbacks run there. The position passed on
            // is the one from this bind.
            holder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.VISIBLE);
                            menuDialog(file_path, position);
                        }
                    },50);
                }
            });

        } else {
            // INVISIBLE hides the card but keeps its space in the layout.
            holder.cv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Offers view, share and delete in that order, so switch cases 0, 1 and 2 must match this
     * array; the cancel button only closes the dialog.
     */
    private void menuDialog(String file_path, int position) {

        String[] options = {
                context.getString(R.string.view_file),
                context.getString(R.string.share),
                context.getString(R.string.delete)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());

        builder
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                //View file
                                MenuOptionsUtility.viewFile(context.getActivity(), file_path);
                                break;
                            case 1:
                                //Share file
                                MenuOptionsUtility.shareFile(context.getActivity(), file_path);
                                break;
                            case 2:
                                //Delete file
                                deleteFileDialog(file_path, position);
                                break;
                        }

                        // Closes the menu after any choice; the delete confirmation is a separate
                        // dialog and stays up.
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        Dialog dialog = builder.create();
        // Skips showing the menu when the activity held in BaseContext is already destroyed,
        // because a dialog cannot be shown on a destroyed activity; this requires BaseContext's
        // activity to have been set.
        if (BaseContext.instance().activity.isDestroyed()) {
            return;
        }
        dialog.show();
    }

    /**
     * Lists the upload targets from R.array.upload_options and passes the chosen package name and
     * the file URI to UploadManager. Rows 0 to 5 map to fixed package names in the switch; any
     * other row leaves an empty string. Builds on the activity from BaseContext rather than the
     * fragment, and shows nothing once that activity is destroyed.
     */
    private void uploadDialog(String file_path) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BaseContext.instance().activity);
        builder.setTitle(R.string.upload);
        builder.setItems(R.array.upload_options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageName = "";
                switch (which) {
                    case 0:
                        packageName = "com.amazon.drive";
                        break;
                    case 1:
                        packageName = "com.box.android";
                        break;
                    case 2:
                        packageName = "com.dropbox.android";
                        break;
                    case 3:
                        packageName = "com.google.android.apps.docs";
                        break;
                    case 4:
                        packageName = "mega.privacy.android.app";
                        break;
                    case 5:
                        packageName = "com.microsoft.skydrive";
                        break;
                }
                UploadManager.uploadContacts(BaseContext.instance().activity, file_path, packageName);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        if (BaseContext.instance().activity.isDestroyed()) {
            return;
        }
        dialog.show();
    }

    /**
     * Asks before deleting, with the file name in bold and the permanent-action warning below it.
     * The dialog is not cancelable, so only No or Yes closes it; Yes dismisses it and starts
     * deleteFile with the same URI and position.
     */
    public void deleteFileDialog(String file_path, int position) {

        DocumentFile backupFile = DocumentFile.fromSingleUri(context.getActivity(), Uri.parse(file_path));
        String file_name = backupFile.getName();

        String text1 = context.getActivity().getResources().getString(R.string.prompt_delete_file);
        String text2 = context.getActivity().getResources().getString(R.string.prompt_action_permanent);
        // With a prompt of Delete and a file named a.vcf this gives Delete <b>''a.vcf''</b>
        // ?<br><br><b>...</b>, where the doubled single quotes appear as literal quote marks
        // around the name.
        String html = text1+" <b>''"+file_name+"''</b> ?<br><br><b>"+text2+"</b>";
        Spanned htmlAsSpanned;

        // fromHtml with a flags argument exists only from API 24; older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlAsSpanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            htmlAsSpanned = Html.fromHtml(html);
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context.getActivity());
        mBuilder.setCancelable(false)
                .setMessage(htmlAsSpanned)
                .setNegativeButton(context.getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(context.getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        deleteFile(file_path, position);
                    }
                })
                .create()
                .show();
    }

    /**
     * Deletes the document on a worker thread and reports the result on the main thread, where the
     * toast, scrolling and fragment calls must run. The name is read before the delete so the
     * message can still name the file.
     */
    private void deleteFile(String file_path, int position) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            //Background work here

            Uri uri = Uri.parse(file_path);
            DocumentFile file = DocumentFile.fromSingleUri(context.getActivity(), uri);

            String file_name = file.getName();
            boolean is_success = file.delete();

            handler.post(() -> {
                //UI Thread work here

                if (is_success) {
                    String text = context.getActivity().getResources().getString(R.string.prompt_delete_successful);
                    String text2 = "''" + file_name + "'' " + text;

                    Toast t = Toast.makeText(context.getActivity(), text2, Toast.LENGTH_SHORT);
                    t.show();

                    // Scrolls to the entry above the deleted one, for example from position 4 to
                    // 3, before the fragment forgets the saved path and reloads the list.
                    rv.getLayoutManager().scrollToPosition(position - 1);
                    context.deleteSavedFiles(file_path);

                    context.loadBackups();

                } else {
                    String text = context.getActivity().getResources().getString(R.string.prompt_delete_fail);
                    String text2 = "" + text + " ''" + file_name + "''";

                    Toast t = Toast.makeText(context.getActivity(), text2, Toast.LENGTH_SHORT);
                    t.show();
                }
            });
        });
        executor.shutdown();
    }

    @Override
    public int getItemCount() {
        // The extra position is the hidden trailing card handled in onBindViewHolder.
        return conversions.size() + 1;
    }

    /**
     * Finds the card's views once, when the holder is created, so each bind only sets text and
     * listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView cv = null;
        TextView file_name = null, file_path = null, extension = null, file_size = null, file_length = null;
        TextView view = null, print = null, share = null, delete = null, upload = null;
        ImageView file_image = null, options = null;

        ViewHolder(View view) {
            super(view);

            cv = (CardView) view.findViewById(R.id.cv);
            file_image = (ImageView) view.findViewById(R.id.file_image);
            options = (ImageView) view.findViewById(R.id.options);
            file_name = (TextView) view.findViewById(R.id.file_name);
            file_size = (TextView) view.findViewById(R.id.file_size);
            file_path = (TextView) view.findViewById(R.id.file_path);
            file_length = (TextView) view.findViewById(R.id.file_length);
            extension = (TextView) view.findViewById(R.id.extension);
        }
    }
}
