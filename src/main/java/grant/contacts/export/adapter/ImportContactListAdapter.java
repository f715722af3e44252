/*
 * Feeds a RecyclerView of contacts parsed from vCards, drawing each row as a card with a composed
 * name, a secondary phone or email line, an initial over a colored circle or the contact's own
 * photo, and a selection checkbox. Checkbox changes go to the hosting ImportContactsActivity
 * through addContact, removeContact and updateListMode, while isSelected reads the shared
 * ContactItemList singleton so rows rebind with the right checked state. Tapping a card opens an
 * AlertDialog whose details text is built section by section from HTML fragments. The static
 * helpers getDisplayName, isSelected and getDate, with DATE_FORMAT and the phonetic property
 * names, work without an adapter instance.
 */
package grant.contacts.export.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Anniversary;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.Nickname;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import grant.contacts.export.ImportContactsActivity;
import grant.contacts.export.R;
import grant.contacts.export.cache.ContactItemList;
import grant.contacts.export.model.AddressData;
import grant.contacts.export.model.ContactItem;
import grant.contacts.export.model.DateData;
import grant.contacts.export.model.EmailData;
import grant.contacts.export.model.TelephoneData;
import grant.contacts.export.utility.RandomColorsUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImportContactListAdapter extends RecyclerView.Adapter<ImportContactListAdapter.ViewHolder> {

    /**
     * Source of the circle colors; the constructor calls it once per contact.
     */
    RandomColorsUtility rc = null;
    /**
     * Hosting activity, used as the Glide and dialog context, for string resources, and as the
     * receiver of every selection change.
     */
    ImportContactsActivity context = null;
    /**
     * Backing list; getItemCount and onBindViewHolder index into it directly, so the list set here
     * or by setContactItems is what the next bind shows.
     */
    ArrayList<ContactItem> contacts = null;
    /**
     * One color per contact, indexed by adapter position and filled once in the constructor, so a
     * row keeps the same circle color each time it is rebound while scrolling.
     */
    ArrayList<Integer> colors = null;
    /**
     * Set in onAttachedToRecyclerView to the RecyclerView that shows this adapter.
     */
    RecyclerView rv = null;

    /**
     * Stores the activity and list, then draws one color per item; for 3 contacts, colors holds 3
     * values matched to positions 0 to 2.
     */
    public ImportContactListAdapter(@NonNull ImportContactsActivity ctx , @NonNull ArrayList<ContactItem> items){
        this.context = ctx;
        this.contacts = items;
        rc = new RandomColorsUtility();
        colors = new ArrayList();
        for(int i=0; i<items.size(); i++){
            colors.add(rc.getColor());
        }
    }

    /**
     * Swaps the list reference only; no notify call is made, so rows already on screen keep their
     * old content until the RecyclerView rebinds them.
     */
    public void setContactItems(@NonNull ArrayList<ContactItem> items){
        this.contacts = items;
    }

    /**
     * Returns the field itself rather than a copy, so changes made through it show up in later
     * binds.
     */
    public ArrayList<ContactItem> getContactItems(){
        return this.contacts;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rv = recyclerView;
    }

    /**
     * Inflates item_contacts without attaching it to the parent, since RecyclerView adds the view
     * itself; the new holder looks up and caches the child views once.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts , parent , false);
        return new ViewHolder(view);
    }

    /**
     * Fills one row. Positions below contacts.size() get a full bind, while the extra position
     * counted by getItemCount only hides the card. Within a full bind the row text is written in
     * order: structured name first, then the phone or email fallback, which reads the name builder
     * to decide whether it replaces the name line.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Visibility is restored because this holder may last have been used for the hidden
        // trailing slot.
        if(position < contacts.size()){
            holder.cv.setVisibility(View.VISIBLE);
            ContactItem contact_item = contacts.get(position);
            final VCard contact = contact_item.VCARD;
            // With a null vCard the name, number, circle and photo are not touched, but the
            // checkbox and click handler below are still wired.
            if(contact != null) {
                StructuredName sn = contact.getStructuredName();
                StringBuilder sb = new StringBuilder("");
                // Reset for a recycled holder; a structured name, number or email replaces them below.
                holder.contact_name.setText("");
                holder.extension.setText("^_^");
                // Joins the first prefix, given name, first additional name, family name and first
                // suffix with spaces, putting ", " before the suffix and skipping null or empty
                // parts; prefix "Dr.", given "Ann", family "Lee" and suffix "Jr." give "Dr. Ann
                // Lee, Jr.". getDisplayName repeats this joining.
                if(sn != null){
                    String first_name = sn.getGiven();
                    String last_name = sn.getFamily();
                    String middle_name = "";
                    List<String> middle_names = sn.getAdditionalNames();
                    // Only the first entry of each list is used; a null or empty list leaves the
                    // part as "".
                    if(middle_names != null && middle_names.size() > 0){
                        middle_name = middle_names.get(0);
                    }
                    String prefix_text = "";
                    List<String> prefix = sn.getPrefixes();
                    if(prefix != null && prefix.size() > 0){
                        prefix_text = prefix.get(0);
                    }
                    String suffix_text= "";
                    List<String> suffix = sn.getSuffixes();
                    if(suffix != null && suffix.size() > 0){
                        suffix_text = suffix.get(0);
                    }
                    if(prefix_text != null && !prefix_text.isEmpty()){
                        sb.append(prefix_text);
                    }
                    if(first_name != null && !first_name.isEmpty()){
                        if(sb.toString().length() > 0){
                            sb.append(" "+first_name);
                        }
                        else{
                            sb.append(first_name);
                        }
                    }
                    if(middle_name != null && !middle_name.isEmpty()){
                        if(sb.toString().length() > 0){
                            sb.append(" "+middle_name);
                        }
                        else{
                            sb.append(middle_name);
                        }
                    }
                    if(last_name != null && !last_name.isEmpty()){
                        if(sb.toString().length() > 0){
                            sb.append(" "+last_name);
                        }
                        else{
                            sb.append(last_name);
                        }
                    }
                    if(suffix_text != null && !suffix_text.isEmpty()){
                        if(sb.toString().length() > 0){
                            sb.append(", "+suffix_text);
                        }
                        else{
                            sb.append(suffix_text);
                        }
                    }
                    holder.contact_name.setText(sb.toString());
                    // The circle letter comes from the first non-empty of given, middle, family
                    // and prefix, upper-cased with the default locale; a name with only a suffix
                    // keeps "^_^". Example: given null and family "lee" give "L".
                    String extension_text = "";
                    if(first_name != null && !first_name.isEmpty()){
                        extension_text = first_name.substring(0,1).toUpperCase(Locale.getDefault());
                    }
                    if(extension_text.isEmpty() && middle_name!= null && !middle_name.isEmpty()){
                        extension_text = middle_name.substring(0,1).toUpperCase(Locale.getDefault());
                    }
                    if(extension_text.isEmpty() && last_name!= null && !last_name.isEmpty()){
                        extension_text = last_name.substring(0,1).toUpperCase(Locale.getDefault());
                    }
                    if(extension_text.isEmpty() && prefix_text!= null && !prefix_text.isEmpty()){
                        extension_text = prefix_text.substring(0,1).toUpperCase(Locale.getDefault());
                    }
                    if(extension_text.isEmpty()){
                        extension_text = "^_^";
                    }
                    holder.extension.setText(extension_text);
                    // A letter of "+" is replaced by "#"; this swap only happens for letters taken
                    // from the structured name.
                    extension_text = (extension_text.equalsIgnoreCase("+")) ? "#" : extension_text;
                    holder.extension.setText(extension_text);
                }
                // Draws a 56 by 56 bitmap flood-filled with this position's color and has Glide
                // crop it to a circle, giving the disc behind the letter.
                Bitmap bitmap = Bitmap.createBitmap(56,56, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(colors.get(position));
                Glide.with(context)
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .load(bitmap)
                        .into(holder.contact_image);
                // The letter is made visible again because a recycled holder may have hidden it
                // for a previous contact's photo.
                holder.contact_image.setBackgroundColor(Color.TRANSPARENT);
                holder.extension.setVisibility(View.VISIBLE);
                // When the first photo carries bytes, Glide loads them into the same image view
                // over the colored disc and the letter is hidden; later photos are ignored.
                if(contact.getPhotos() != null){
                    final List<Photo> photos = contact.getPhotos();
                    if(photos.size() > 0 && photos.get(0).getData() != null){
                        byte[] byteArray = photos.get(0).getData();
                        if(byteArray != null){
                            holder.extension.setVisibility(View.GONE);
                            holder.contact_image.setBackgroundColor(Color.TRANSPARENT);
                            Glide.with(context)
                                    .asBitmap()
                                    .apply(RequestOptions.circleCropTransform())
                                    .load(byteArray)
                                    .into(holder.contact_image);
                        }
                    }
                }
                // Collects non-empty phone numbers and emails with their types; the row shows only
                // the first of each.
                ArrayList<TelephoneData> tel_nos = new ArrayList();
                List<Telephone> telephone_nos = contact.getTelephoneNumbers();
                if(telephone_nos != null){
                    for(Telephone tel_no : telephone_nos){
                        if(tel_no != null && tel_no.getText() != null && !tel_no.getText().isEmpty()){
                            TelephoneData telephone_data = new TelephoneData();
                            telephone_data.TEL_NO = tel_no.getText();
                            telephone_data.TEL_TYPE = tel_no.getTypes();
                            tel_nos.add(telephone_data);
                        }
                    }
                }
                ArrayList<EmailData> emails = new ArrayList();
                List<Email> email_ids = contact.getEmails();
                if(contact.getEmails() != null){
                    email_ids = contact.getEmails();
                    for(Email email : email_ids){
                        if(email != null && email.getValue() != null && !email.getValue().isEmpty()){
                            EmailData email_data = new EmailData();
                            email_data.EMAIL = email.getValue();
                            email_data.EMAIL_TYPE = email.getTypes();
                            emails.add(email_data);
                        }
                    }
                }
                holder.contact_number.setText("");
                if(tel_nos.size() > 0){
                    if(sb.toString().length() <= 0){
                        holder.contact_name.setText(tel_nos.get(0).TEL_NO);
                        // The letter is the raw first character of the number, so a leading "+"
                        // shows as "+" here.
                        if(!tel_nos.get(0).TEL_NO.isEmpty()) {
                            holder.extension.setText(tel_nos.get(0).TEL_NO.substring(0,1).toUpperCase(Locale.getDefault()));
                        }
                        if(emails.size() > 0){
                            holder.contact_number.setText(emails.get(0).EMAIL);
                        }
                    }
                    else{
                        holder.contact_number.setText(tel_nos.get(0).TEL_NO);
                    }
                }
                else if(emails.size() > 0){
                    if(sb.toString().length() <= 0){
                        holder.contact_name.setText(emails.get(0).EMAIL);
                        if(!emails.get(0).EMAIL.isEmpty()) {
                            holder.extension.setText(emails.get(0).EMAIL.substring(0, 1).toUpperCase(Locale.getDefault()));
                        }
                    }
                    else{
                        holder.contact_number.setText(emails.get(0).EMAIL);
                    }
                }
            }
            // The listener is removed before setChecked so setting a recycled holder's state does
            // not fire the previous row's listener and add or remove the wrong contact.
            holder.is_checked.setVisibility(View.VISIBLE);
            holder.is_checked.setOnCheckedChangeListener(null);
            // Checked state comes from the shared selection list, not from the holder, so it holds
            // across recycling.
            holder.is_checked.setChecked(isSelected(contact_item));
            // Each toggle updates the activity's selection first; updateListMode runs after add or
            // remove so it sees the new selection.
            holder.is_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        context.addContact(contact_item);
                    }
                    else{
                        context.removeContact(contact_item);
                    }
                    context.updateListMode();
                }
            });
            // Hides the card, then after 50 ms on a Handler tied to the current thread's looper
            // shows it again and opens the dialog, so the card blinks before the details appear. A
            // null vCard makes showContactDetails return at once.
            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.VISIBLE);
                            showContactDetails(contact);
                        }
                    }, 50);
                }
            });
        }
        else{
            // INVISIBLE rather than GONE keeps the card's space, leaving a blank row at the end of
            // the list.
            holder.cv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One more than the contact count; the last position is the blank slot handled in
     * onBindViewHolder. An empty list gives a count of 1 with only the invisible card.
     */
    @Override
    public int getItemCount() {
        return contacts.size()+1;
    }

    /**
     * Holds the row's views, found once per inflated layout so binds do not search the view tree.
     */
    public static class ViewHolder extends  RecyclerView.ViewHolder{
        CardView cv = null;
        TextView contact_name = null;
        TextView contact_number = null;
        TextView extension = null;
        ImageView contact_image = null;
        CheckBox is_checked = null;

        ViewHolder(View itemView){
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            contact_name = itemView.findViewById(R.id.contact_name);
            contact_number = itemView.findViewById(R.id.contact_number);
            extension = itemView.findViewById(R.id.extension);
            contact_image = itemView.findViewById(R.id.contact_image);
            is_checked = itemView.findViewById(R.id.is_checked);
        }
    }

    /**
     * Returns the same joined name the row shows, for example "Dr. Ann Lee, Jr.". When the
     * structured name yields no text it falls back to the first non-empty phone number, then the
     * first non-empty email. A null item, a card without a structured name, or a name with nothing
     * usable and no phone or email all return "".
     */
    public static String getDisplayName(ContactItem contact_item){
        String display_name = "";
        if(contact_item != null) {
            VCard contact = contact_item.VCARD;
            StructuredName sn = contact.getStructuredName();
            StringBuilder sb = new StringBuilder("");
            if(sn != null){
                String first_name = sn.getGiven();
                String last_name = sn.getFamily();
                String middle_name = "";
                List<String> middle_names = sn.getAdditionalNames();
                if(middle_names != null && middle_names.size() > 0){
                    middle_name = middle_names.get(0);
                }
                String prefix_text = "";
                List<String> prefix = sn.getPrefixes();
                if(prefix != null && prefix.size() > 0){
                    prefix_text = prefix.get(0);
                }
                String suffix_text= "";
                List<String> suffix = sn.getSuffixes();
                if(suffix != null && suffix.size() > 0){
                    suffix_text = suffix.get(0);
                }
                if(prefix_text != null && !prefix_text.isEmpty()){
                    sb.append(prefix_text);
                }
                if(first_name != null && !first_name.isEmpty()){
                    if(sb.toString().length() > 0){
                        sb.append(" "+first_name);
                    }
                    else{
                        sb.append(first_name);
                    }
                }
                if(middle_name != null && !middle_name.isEmpty()){
                    if(sb.toString().length() > 0){
                        sb.append(" "+middle_name);
                    }
                    else{
                        sb.append(middle_name);
                    }
                }
                if(last_name != null && !last_name.isEmpty()){
                    if(sb.toString().length() > 0){
                        sb.append(" "+last_name);
                    }
                    else{
                        sb.append(last_name);
                    }
                }
                if(suffix_text != null && !suffix_text.isEmpty()){
                    if(sb.toString().length() > 0){
                        sb.append(", "+suffix_text);
                    }
                    else{
                        sb.append(suffix_text);
                    }
                }

                // The phone and email fallback sits inside the structured-name branch, so it runs
                // only when a structured name exists but every part is null or empty.
                if(sb.toString().length() > 0){
                    return sb.toString();
                }
                else{
                    // sb is empty here, so appending the first non-empty number and returning at
                    // once yields just that number; the email loop runs only when no number
                    // qualifies.
                    List<Telephone> tel_nos = contact.getTelephoneNumbers();
                    if(tel_nos != null){
                        for(Telephone tel_no : tel_nos){
                            if(tel_no != null && tel_no.getText() != null && !tel_no.getText().isEmpty()){
                                sb.append(tel_no.getText());
                                if(sb.toString().length() > 0){
                                    return sb.toString();
                                }
                            }
                        }
                    }
                    List<Email> email_ids = contact.getEmails();
                    if(email_ids != null){
                        for(Email email : email_ids){
                            if(email != null && email.getValue() != null && !email.getValue().isEmpty()){
                                sb.append(email.getValue());
                                if(sb.toString().length() > 0){
                                    return sb.toString();
                                }
                            }
                        }
                    }
                }
            }
        }
        return display_name;
    }

    /**
     * vCard extension property names read by showContactDetails for the phonetic name section.
     */
    public static final String PROPERTY_PHONETIC_FIRST_NAME = "X-PHONETIC-FIRST-NAME";
    public static final String PROPERTY_PHONETIC_MIDDLE_NAME = "X-PHONETIC-MIDDLE-NAME";
    public static final String PROPERTY_PHONETIC_LAST_NAME = "X-PHONETIC-LAST-NAME";
    /**
     * Shows the dialog, then appends sections to its details TextView in a fixed order: name,
     * phonetic name, work, telephone, email, address, dates, websites, notes, then the photo. Each
     * section gathers entries as a bold value, a bracketed label and "<br/><br/>", trims the last
     * "<br/><br/>", skips itself when empty, adds an h2 heading, and puts "<br/>" in front when
     * the TextView already holds text, so the first shown section has no gap above it.
     */
    private void showContactDetails(final VCard contact){
        if(contact == null){
            return;
        }
        // The layout is inflated into a bare LinearLayout that becomes the whole dialog view;
        // every later findViewById goes through it.
        LinearLayout layout = new LinearLayout(context);
        View.inflate(context, R.layout.view_contact_details, layout);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is shown before its text is filled; later appends land in the TextView
        // already on screen.
        AlertDialog dialog = builder.create();
        dialog.show();
        StructuredName structured_name = contact.getStructuredName();
        if(structured_name != null){
            String first_name = structured_name.getGiven();
            String last_name = structured_name.getFamily();
            String middle_name = "";
            List<String> middle_names = structured_name.getAdditionalNames();
            if(middle_names != null && middle_names.size() > 0){
                middle_name = middle_names.get(0);
            }
            String prefix_text = "";
            List<String> prefix = structured_name.getPrefixes();
            if(prefix != null && prefix.size() > 0){
                prefix_text = prefix.get(0);
            }
            String suffix_text= "";
            List<String> suffix = structured_name.getSuffixes();
            if(suffix != null && suffix.size() > 0){
                suffix_text = suffix.get(0);
            }
            // Only the first nickname value is shown.
            Nickname nickname = contact.getNickname();
            String nickname_text = "";
            if(nickname != null && nickname.getValues() != null){
                List<String> nick_names = nickname.getValues();
                if(nick_names != null && nick_names.size() > 0){
                    nickname_text = nick_names.get(0);
                }
            }
            StringBuilder sb = new StringBuilder("");
            if(prefix_text != null && !prefix_text.isEmpty()){
                sb.append(prefix_text);
            }
            if(first_name != null && !first_name.isEmpty()){
                if(sb.toString().length() > 0){
                    sb.append(" "+first_name);
                }
                else{
                    sb.append(first_name);
                }
            }
            if(middle_name != null && !middle_name.isEmpty()){
                if(sb.toString().length() > 0){
                    sb.append(" "+middle_name);
                }
                else{
                    sb.append(middle_name);
                }
            }
            if(last_name != null && !last_name.isEmpty()){
                if(sb.toString().length() > 0){
                    sb.append(" "+last_name);
                }
                else{
                    sb.append(last_name);
                }
            }
            if(suffix_text != null && !suffix_text.isEmpty()){
                if(sb.toString().length() > 0){
                    sb.append(", "+suffix_text);
                }
                else{
                    sb.append(suffix_text);
                }
            }
            // Each present part gets a bold line with its label below it; the nickname entry ends
            // without breaks since it comes last. Example: given "Ann" and family "Lee" give
            // "<b>Ann</b><br/>(label)<br/><br/><b>Lee</b><br/>(label)<br/><br/>", and the trim
            // below cuts the final breaks.
            String name_html = (prefix_text != null && !prefix_text.isEmpty() ? "<b>"+prefix_text+"</b><br/>" +
                    "("+context.getString(R.string.name_prefix)+")<br/><br/>" : "")+
                    (first_name != null && !first_name.isEmpty() ? "<b>"+first_name+"</b><br/>" +
                            "("+context.getString(R.string.name_first)+")<br/><br/>" : "")+
                        (middle_name != null && !middle_name.isEmpty() ? "<b>"+middle_name+"</b><br/>" +
                    "("+context.getString(R.string.name_middle)+") <br/><br/>" : "")+
                    (last_name != null && !last_name.isEmpty() ? "<b>"+last_name+"</b><br/>" +
                            "("+context.getString(R.string.name_last)+")<br/><br/>" : "")+
                            (suffix_text != null && !suffix_text.isEmpty() ? "<b>"+suffix_text+"</b><br/>" +
                            "("+context.getString(R.string.name_suffix)+")<br/><br/>" : "")+
                            (nickname_text != null && !nickname_text.isEmpty() ? "<b>"+nickname_text+"</b><br/>" +
                            "("+context.getString(R.string.nickname)+")" : "");

            // lastIndexOf removes only the final separator, keeping those between entries. The
            // name section is appended with no leading "<br/>" check because nothing precedes it.
            if(name_html.endsWith("<br/><br/>")){
                name_html = name_html.substring(0, name_html.lastIndexOf("<br/><br/>"));
            }
            if(!name_html.isEmpty()) {
                name_html = "<h2>" + context.getString(R.string.name) + "</h2>" + name_html;
                ((TextView) layout.findViewById(R.id.details)).append(Html.fromHtml(name_html));
            }
        }
        // Phonetic names come from extended properties, not the structured name; a missing
        // property or value counts as empty and is left out.
        RawProperty first_name_property = contact.getExtendedProperty(PROPERTY_PHONETIC_FIRST_NAME);
        RawProperty middle_name_property = contact.getExtendedProperty(PROPERTY_PHONETIC_MIDDLE_NAME);
        RawProperty last_name_property = contact.getExtendedProperty(PROPERTY_PHONETIC_LAST_NAME);
        String first_name_ph = (first_name_property != null && first_name_property.getValue() != null) ?
                first_name_property.getValue() : "" ;
        String middle_name_ph = (middle_name_property != null && middle_name_property.getValue() != null) ?
                middle_name_property.getValue() : "" ;
        String last_name_ph = (last_name_property != null && last_name_property.getValue() != null) ?
                last_name_property.getValue() : "" ;
        String phonetic_name_html =
                (first_name_ph.isEmpty() ? "" : "<b>"+first_name_ph+"</b><br/>" +
                        "("+context.getString(R.string.phonetic_name_first)+")<br/><br/>")+
                (middle_name_ph.isEmpty() ? "" : "<b>"+middle_name_ph+"</b><br/>" +
                        "("+context.getString(R.string.phonetic_name_middle)+")<br/><br/>")+
                (last_name_ph.isEmpty() ? "" : "<b>"+last_name_ph+"</b><br/>" +
                        "("+context.getString(R.string.phonetic_name_last)+")");
        if(phonetic_name_html.endsWith("<br/><br/>")){
            phonetic_name_html = phonetic_name_html.substring(0, phonetic_name_html.lastIndexOf("<br/><br/>"));
        }
        if(!phonetic_name_html.isEmpty()) {
            phonetic_name_html = "<h2>" + context.getString(R.string.phonetic_name) + "</h2>" + phonetic_name_html;
            // The leading "<br/>" is added only when the name section already put text in the
            // view.
            phonetic_name_html = ((TextView) layout.findViewById(R.id.details)).getText().toString().isEmpty() ? phonetic_name_html : "<br/>"+phonetic_name_html;
            ((TextView) layout.findViewById(R.id.details)).append(Html.fromHtml(phonetic_name_html));
        }
        // Only the first title and the first organization value are shown; a null title value or
        // organization entry leaves that line out.
        String job_title = "";
        List<Title> titles = contact.getTitles();
        if(titles != null && titles.size() > 0 && titles.get(0) != null && titles.get(0).getValue() != null){
            job_title = titles.get(0).getValue();
        }
        String company = "";
        Organization organization = contact.getOrganization();
        if(organization != null && organization.getValues() != null){
            List<String> list = organization.getValues();
            if(list != null && list.size() > 0 && list.get(0) != null){
                company = list.get(0);
            }
        }
        String work_html = (job_title != null ? (job_title.isEmpty() ? "" : "<b>"+job_title+"</b><br/>" +
                "("+context.getString(R.string.job_title)+")<br/><br/>") : "")+
                (company != null ? (company.isEmpty() ? "" : "<b>"+company+"</b><br/>" +
                        "("+context.getString(R.string.company)+")<br/><br/>") : "");
        if(work_html.endsWith("<br/><br/>")){
            work_html = work_html.substring(0, work_html.lastIndexOf("<br/><br/>"));
        }
        if(!work_html.isEmpty()) {
            work_html = "<h2>" + context.getString(R.string.work) + "</h2>" + work_html;
            work_html = ((TextView) layout.findViewById(R.id.details)).getText().toString().isEmpty() ? work_html : "<br/>"+work_html;
            ((TextView) layout.findViewById(R.id.details)).append(Html.fromHtml(work_html));
        }
        // Numbers with no type are skipped, and only the first type is read. Checks run in order
        // and the first match wins: "cell" before "home" and "work" (each only without "fax"),
        // then "pref", then fax, pager and "voice". Types with an "x-" marker show their own name
        // with the marker removed, so "x-assistant" becomes "assistant" and "[x-car]" becomes
        // "car"; anything else is labelled unknown.
        String telephone_html = "";
        List<Telephone> tel_nos = contact.getTelephoneNumbers();
        if(tel_nos != null){
            for(Telephone tel_no : tel_nos){
                if(tel_no != null && tel_no.getText() != null && !tel_no.getText().isEmpty()){
                    String number = tel_no.getText();
                    List<TelephoneType> tel_tyes = tel_no.getTypes();
                    if (tel_tyes == null || tel_tyes.size() <= 0){
                        continue;
                    }
                    String number_type = tel_no.getTypes().get(0).getValue();
                    if(number_type != null){
                        String number_type_str = "";
                        if(number_type.contains("cell")){
                            number_type_str = context.getString(R.string.mobile);
                        }
                        else if(number_type.contains("home") && !number_type.contains("fax")){
                            number_type_str = context.getString(R.string.home);
                        }
                        else if(number_type.contains("work") &&
                                !number_type.contains("fax")){
                            number_type_str = context.getString(R.string.work);
                        }
                        else if(number_type.contains("pref")){
                            number_type_str = context.getString(R.string.main);
                        }
                        else if(number_type.contains("fax")){
                            number_type_str = context.getString(R.string.work_fax);
                            // The vCard type decides between work and home fax; a plain fax stays
                            // work fax.
                            if(number_type.contains("work")){
                                number_type_str = context.getString(R.string.work_fax);
                            }
                            else if(number_type.contains("home")){
                                number_type_str = context.getString(R.string.home_fax);
                            }
                        }
                        else if(number_type.contains("pager")){
                            number_type_str = context.getString(R.string.pager);
                        }
                        else if(number_type.contains("voice")){
                            number_type_str = context.getString(R.string.other);
                        }
                        else if(number_type.startsWith("[x-")){
                            if(number_type.contains("[x-")){
                                number_type = number_type.replace("[x-","");
                            }
                            if(number_type.contains("]")){
                                number_type = number_type.replace("]","");
                            }
                            number_type_str = number_type;
                        }
                        else if(number_type.startsWith("x-")){
                            if(number_type.contains("x-")){
                                number_type = number_type.replace("x-","");
                            }
                            number_type_str = number_type;
                        }
                        else{
                            number_type_str = context.getString(R.string.unknown);
                        }
                        telephone_html += "<b>"+number+"</b><br/>("+number_type_str+")<br/><br/>";
                    }
                }
            }
        }
        if(telephone_html.endsWith("<br/><br/>")){
            telephone_html = telephone_html.substring(0, telephone_html.lastIndexOf("<br/><br/>"));
        }
        if(!telephone_html.isEmpty()) {
            telephone_html = "<h2>" + context.getString(R.string.telephone) + "</h2>" + telephone_html;
            telephone_html = ((TextView) layout.findViewById(R.id.details)).getText().toString().isEmpty() ? telephone_html : "<br/>"+telephone_html;
            ((TextView) layout.findViewById(R.id.details)).append(Html.fromHtml(telephone_html));
        }
        // Same shape as the telephone section: untyped emails are skipped, only the first type is
        // read, and the first matching check wins. "pref" must be the whole value, ignoring case,
        // while the other words match anywhere; "internet" and "other" both map to the other
        // label.
        String email_html = "";
        List<Email> email_ids = contact.getEmails();
        if(contact.getEmails() != null){
            email_ids = contact.getEmails();
            for(Email email : email_ids){
                if(email != null && email.getValue() != null && !email.getValue().isEmpty()){
                    String email_id = email.getValue();
                    List<EmailType> email_types = email.getTypes();
                    if (email_types == null || email_types.size() <= 0){
                        continue;
                    }
                    String email_type = email.getTypes().get(0).getValue();
                    if(email_type != null){
                        String email_type_str = "";
                        if(email_type.contains("home")){
                            email_type_str = context.getString(R.string.home);
                        }
                        else if(email_type.contains("work")){
                            email_type_str = context.getString(R.string.work);
                        }
                        else if(email_type.contains("internet")){
                            email_type_str = context.getString(R.string.other);
                        }
                        else if(email_type.contains("other")){
                            email_type_str = context.getString(R.string.other);
                        }
                        else if(email_type.equalsIgnoreCase("pref")){
                            email_type_str = context.getString(R.string.main);
                        }
                        else if(email_type.startsWith("[x-")){
                            if(email_type.contains("[x-")){
                                email_type = email_type.replace("[x-","");
                            }
                            if(email_type.contains("]")){
                                email_type = email_type.replace("]","");
                            }
                            email_type_str = email_type;
                        }
                        else if(email_type.startsWith("x-")){
                            if(email_type.contains("x-")){
                                email_type = email_type.replace("x-","");
                            }
                            email_type_str = email_type;
                        }
                        else{
                            email_type_str = context.getString(R.string.unknown);
                        }
                        email_html += "<b>"+email_id+"</b><br/>("+email_type_str+")<br/><br/>";
                    }
                }
            }
        }
        if(email_html.endsWith("<br/><br/>")){
            email_html = email_html.substring(0, email_html.lastIndexOf("<br/><br/>"));
        }
        if(!email_html.isEmpty()) {
            email_html = "<h2>" + context.getString(R.string.email) + "</h2>" + email_html;
            email_html = ((TextView) layout.findViewById(R.id.details)).getText().toString().isEmpty() ? email_html : "<br/>"+email_html;
            ((TextView) layout.findViewById(R.id.details)).append(Html.fromHtml(email_html));
        }
        // Addresses are skipped when their type list is null or empty, when all five parts are
        // null or empty, or when the first type's value is null.
        String address_html = "";
        if(contact.getAddresses() != null){
            List<Address> addresses = contact.getAddresses();
            for(Address address : addresses){
                if(address != null && address.getTypes() != null) {
                    AddressData address_data = new AddressData();
                    address_data.ADDRESS = address.getStreetAddressFull();
                    address_data.CITY = address.getLocality();
                    address_data.STATE = address.getRegion();
                    address_data.COUNTRY = address.getCountry();
                    address_data.POSTAL_CODE = address.getPostalCode();
                    address_data.ADDRESS_TYPE = address.getTypes();
                    boolean is_empty_address = false;
                    boolean is_empty_city = false;
                    boolean is_empty_state = false;
                    boolean is_empty_country = false;
                    boolean is_empty_postal_code = false;
                    is_empty_address = (address_data.ADDRESS == null || address_data.ADDRESS.isEmpty());
                    is_empty_city = (address_data.CITY == null || address_data.CITY.isEmpty());
                    is_empty_state = (address_data.STATE == null || address_data.STATE.isEmpty());
                    is_empty_country = (address_data.COUNTRY == null || address_data.COUNTRY.isEmpty());
                    is_empty_postal_code = (address_data.POSTAL_CODE == null || address_data.POSTAL_CODE.isEmpty());
                    if(!(is_empty_address && is_empty_city && is_empty_state &&
                            is_empty_country && is_empty_postal_code)) {
                        List<AddressType> list = address_data.ADDRESS_TYPE;
                        if (list == null || list.size() <= 0){
                            continue;
                        }
                        String type = address_data.ADDRESS_TYPE.get(0).getValue();
                        // Non-null parts are joined with ", " in the order street, city, region,
                        // country, postal code, and a period follows the postal code when
                        // something came before it. Example: street "1 Main St", city
                        // "Springfield", postal code "12345", others null, give "1 Main St,
                        // Springfield, 12345.".
                        String street_address = (address_data.ADDRESS != null) ? address_data.ADDRESS : "";
                        street_address = (address_data.CITY != null) ? street_address.isEmpty() ?
                                address_data.CITY : street_address +", "+address_data.CITY : street_address;
                        street_address = (address_data.STATE != null) ? street_address.isEmpty() ?
                                address_data.STATE : street_address +", "+address_data.STATE : street_address;
                        street_address = (address_data.COUNTRY != null) ? street_address.isEmpty() ?
                                address_data.COUNTRY : street_address +", "+address_data.COUNTRY : street_address;
                        street_address = (address_data.POSTAL_CODE != null) ? street_address.isEmpty() ?
                                address_data.POSTAL_CODE : street_address +", "+address_data.POSTAL_CODE+"." : street_address;
                        // Home, work and pref map to translated labels, ignoring case; any other
                        // type value is shown as stored.
                        if(type != null) {
                            if (type.equalsIgnoreCase("HOME")) {
                                type = context.getString(R.string.home);
                            } else if (type.equalsIgnoreCase("WORK")) {
                                type = context.getString(R.string.work);
                            }
                            else if(type.equalsIgnoreCase("pref")){
                                type = context.getString(R.string.main);
                            }
                            address_html += "<b>"+street_address+"</b><br/>(" + type + ")<br/><br/>";
                        }
                    }
                }
            }
        }
        if(address_html.endsWith("<br/><br/>")){
            address_html = address_html.substring(0, address_html.lastIndexOf("<br/><br/>"));
        }
        if(!address_html.isEmpty()) {
            address_html = "<h2>" + context.getString(R.string.address) + "</h2>" + address_html;
            address_html = ((TextView) layout.findViewById(R.id.details)).getText().toString().isEmpty() ? address_html : "<br/>"+address_html;
            ((TextView) layout.findViewById(R.id.details)).append(Html.fromHtml(address_html));
        }
        // Birthdays and anniversaries are formatted with DATE_FORMAT in the default locale;
        // entries whose getDate is null are left out.
        String date_html = "";
        if(contact.getBirthdays() != null){
            List<Birthday> birthdays = contact.getBirthdays();
            for(Birthday birthday : birthdays){
                if(birthday != null && birthday.getDate() != null) {
                    date_html += "<b>"+new SimpleDateFormat(ImportContactListAdapter.DATE_FORMAT).format(birthday.getDate())+"</b><br/>" +
                            "("+context.getString(R.string.birthday)+")<br/><br/>";
                }
            }
        }
        if(contact.getAnniversaries() != null){
            List<Anniversary> anniversaries = contact.getAnniversaries();
            for(Anniversary anniversary : anniversaries){
                if(anniversary != null && anniversary.getDate() != null) {
                    date_html += "<b>"+new SimpleDateFormat(ImportContactListAdapter.DATE_FORMAT).format(anniversary.getDate())+"</b><br/>" +
                            "("+context.getString(R.string.anniversary)+")<br/><br/>";
                }
            }
        }
        // Also reads Android custom event rows stored in X-ANDROID-CUSTOM. A value qualifies when
        // it holds the contact_event marker, splits into more than two parts on ";" and more than
        // two parts on "-". The text between the marker and the next ";" is taken as the date and
        // must parse with getDate; the field after it is the type code.
        List<RawProperty> extended_properties = contact.getExtendedProperties();
        if(extended_properties != null){
            for(int i=0; i < extended_properties.size(); i++){
                String key = extended_properties.get(i).getPropertyName();
                String extended_value = extended_properties.get(i).getValue();
                if(key != null && extended_value != null && key.equalsIgnoreCase("X-ANDROID-CUSTOM") &&
                        extended_value.contains("vnd.android.cursor.item/contact_event;") &&
                        extended_value.contains(";") && extended_value.contains("-") &&
                        (extended_value.split(";").length > 2) && (extended_value.split("-").length > 2)) {
                    String extended_value_date = extended_value.substring(
                            extended_value.indexOf("vnd.android.cursor.item/contact_event;")+"vnd.android.cursor.item/contact_event;".length());
                    extended_value_date = extended_value_date.substring(0,extended_value_date.indexOf(";"));
                    if(getDate(extended_value_date) != null) {
                        DateData date_data = new DateData();
                        date_data.DATE_TEXT = extended_value_date;
                        String extended_value_data = extended_value.substring(extended_value.indexOf("vnd.android.cursor.item/contact_event;")+"vnd.android.cursor.item/contact_event;".length());
                        if(extended_value_data.contains(";")){
                            // Trace for "...contact_event;D;0;Graduation" with D a yyyy-MM-dd
                            // date: the data is "D;0;Graduation", code "0" with a third field
                            // gives a custom date labelled "Graduation". Code "1" gives
                            // anniversary and "2" other.
                            String[] extended_date_data = extended_value_data.split(";");
                            if(extended_date_data.length >= 2){
                                if(extended_date_data[1].equalsIgnoreCase("1")){
                                    date_data.DATE_TYPE = DateData.DateType.ANNIVERSARY;
                                }
                                if(extended_date_data[1].equalsIgnoreCase("2")){
                                    date_data.DATE_TYPE = DateData.DateType.OTHER;
                                }
                                if(extended_date_data[1].equalsIgnoreCase("0") &&
                                        extended_value_data.split(";").length > 2){
                                    extended_value_data = extended_value_data.substring(extended_value_data.indexOf(";")+1);
                                    if(extended_value_data.split(";").length > 1) {
                                        date_data.DATE_TYPE = DateData.DateType.CUSTOM;
                                        date_data.DATE_CUSTOM_TEXT = extended_value_data.split(";")[1];
                                    }
                                }
                            }
                        }
                        // An entry whose type stays null after the code checks is not listed. A
                        // custom date with empty text uses the generic custom label. The date text
                        // is shown as stored, not reformatted.
                        if(date_data.DATE_TYPE != null){
                            String date_type = date_data.DATE_TYPE.toString();
                            if (date_type.equalsIgnoreCase("Anniversary")) {
                                date_type = context.getString(R.string.anniversary);
                            } else if (date_type.equalsIgnoreCase("Birthday")) {
                                date_type = context.getString(R.string.birthday);
                            } else if (date_type.equalsIgnoreCase("Other")) {
                                date_type = context.getString(R.string.other);
                            } else if (date_type.equalsIgnoreCase("Custom")) {
                                date_type = date_data.DATE_CUSTOM_TEXT.isEmpty() ? context.getString(R.string.custom) : date_data.DATE_CUSTOM_TEXT;
                            }
                            date_html += "<b>"+date_data.DATE_TEXT +"</b><br/>(" + date_type + ")<br/><br/>";
                        }
                    }
                }
            }
        }
        if(date_html.endsWith("<br/><br/>")){
            date_html = date_html.substring(0, date_html.lastIndexOf("<br/><br/>"));
        }
        if(!date_html.isEmpty()) {
            date_html = "<h2>" + context.getString(R.string.important_date) + "</h2>" + date_html;
            date_html = ((TextView) layout.findViewById(R.id.details)).getText().toString().isEmpty() ? date_html : "<br/>"+date_html;
            ((TextView) layout.findViewById(R.id.details)).append(Html.fromHtml(date_html));
        }
        // Websites are listed as plain text, with no bold or label.
        String links_html = "";
        if(contact.getUrls() != null){
            List<Url> urls = contact.getUrls();
            for(Url url : urls){
                if(url != null && url.getValue()!= null) {
                    links_html += url.getValue() + "<br/><br/>";
                }
            }
        }
        if(links_html.endsWith("<br/><br/>")){
            links_html = links_html.substring(0, links_html.lastIndexOf("<br/><br/>"));
        }
        if(!links_html.isEmpty()) {
            links_html = "<h2>" + context.getString(R.string.websites) + "</h2>" + links_html;
            links_html = ((TextView) layout.findViewById(R.id.details)).getText().toString().isEmpty() ? links_html : "<br/>"+links_html;
            ((TextView) layout.findViewById(R.id.details)).append(Html.fromHtml(links_html));
        }
        // Each note gets its own Notes heading. Two breaks are added and then trimmed, so a note
        // "Hi" ends as just "Hi" under its heading, while an empty note trims to "" and is
        // skipped.
        if(contact.getNotes() != null) {
            List<Note> notes = contact.getNotes();
            for (Note note : notes) {
                if (note != null && note.getValue() != null) {
                    String notes_html = note.getValue() + "<br/>";
                    notes_html = notes_html.isEmpty() ? notes_html : notes_html + "<br/>";
                    if (notes_html.endsWith("<br/><br/>")) {
                        notes_html = notes_html.substring(0, notes_html.lastIndexOf("<br/><br/>"));
                    }
                    if (!notes_html.isEmpty()) {
                        notes_html = "<h2>" + context.getString(R.string.notes) + "</h2>" + notes_html;
                        notes_html = ((TextView) layout.findViewById(R.id.details)).getText().toString().isEmpty() ? notes_html : "<br/>" + notes_html;
                        ((TextView) layout.findViewById(R.id.details)).append(Html.fromHtml(notes_html));
                    }
                }
            }
        }
        // The first photo with data is loaded into the dialog's image at 620 by 620 pixels and
        // made visible; otherwise the image keeps the visibility from its layout.
        if(contact.getPhotos() != null){
            final List<Photo> photos = contact.getPhotos();
            if(photos.size() > 0 && photos.get(0).getData() != null){
                ((ImageView) layout.findViewById(R.id.contact_image)).setVisibility(View.VISIBLE);
                Glide.with(context)
                        .asBitmap()
                        .load(photos.get(0).getData())
                        .apply(new RequestOptions().override(620, 620))
                        .into(((ImageView) layout.findViewById(R.id.contact_image)));
            }
        }
    }

    /**
     * Compares the text of ID_ values, ignoring case, against every entry of the shared
     * ContactItemList, passing over null entries. A null item always returns false. Each bind
     * scans the whole selection, so cost grows with the number of selected contacts.
     */
    public static boolean isSelected(ContactItem item){
        if(item == null){
            return false;
        }
        ArrayList<ContactItem> contact_items = ContactItemList.instance().contact_items;
        for(int i=0; i< contact_items.size(); i++){
            ContactItem contact = contact_items.get(i);
            if(contact != null) {
                if (String.valueOf(item.ID_).equalsIgnoreCase(String.valueOf(contact.ID_))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pattern used for birthday and anniversary output and for parsing in getDate.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Parses text with a new SimpleDateFormat on each call, so calls share no formatter state. The
     * formatter stays lenient by default, so out-of-range month or day values roll over, and parse
     * reads from the start of the text. Any exception, such as unparseable or null text, is
     * printed and yields null, which is how the custom event loop rejects non-dates.
     */
    public static Date getDate(String date){
        Date formatted_date = null;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            formatted_date = sdf.parse(date);
        }catch(Exception e){
            e.printStackTrace();
        }
        return formatted_date;
    }

}
