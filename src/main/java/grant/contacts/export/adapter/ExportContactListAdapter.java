/*
 * Binds a list of Contact objects to RecyclerView cards, each showing a composed name, the first
 * phone number or email, a photo or initial-letter avatar, and group and account tags drawn as
 * HTML spans. Each card also has a checkbox. Toggling it reports the contact to the owning
 * ContactListFragment through addContact or removeContact and then updateListMode, while the
 * checked state shown is read back from the shared ContactList singleton through isSelected.
 * Tapping a card hides it for 50 ms and then opens a dialog that appends one HTML section per
 * non-empty field group to a single details TextView. getDisplayName, isSelected and paintText are
 * static, so they can be called without an adapter instance.
 */
package grant.contacts.export.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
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

import grant.contacts.export.R;
import grant.contacts.export.cache.ContactList;
import grant.contacts.export.contacts.Address;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.contacts.Email;
import grant.contacts.export.contacts.Event;
import grant.contacts.export.contacts.PhoneNumber;
import grant.contacts.export.fragment.ContactListFragment;
import grant.contacts.export.utility.RandomColorsUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExportContactListAdapter extends RecyclerView.Adapter<ExportContactListAdapter.ViewHolder> {
	/**
	 * Owning fragment; it is the Glide lifecycle owner, the source of string resources and
	 * activity, and the receiver of selection changes.
	 */
	ContactListFragment context = null;
	RandomColorsUtility rc = null;
	/**
	 * Held by reference, not copied; its size drives getItemCount, and positions index straight
	 * into it.
	 */
	ArrayList<Contact> contacts = null;
	/**
	 * Set when the adapter is attached to a RecyclerView, and stays null until then.
	 */
	RecyclerView rv = null;
	ArrayList<Integer> colors = null;

	public ExportContactListAdapter(ContactListFragment context, ArrayList<Contact> contacts) {
		this.context = context;
		this.contacts = contacts;
		rc = new RandomColorsUtility();
		colors = new ArrayList<>();
		// Fills one colour per contact present at construction time, so the list length matches
		// contacts.size() only as of this moment.
		for (int i = 0; i < contacts.size(); i++) colors.add(rc.getColor());
	}

	/**
	 * Caches the child views of one inflated item_contacts layout so that each rebind reuses them
	 * instead of searching the view tree again.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		CardView cv = null;
		TextView contact_name = null, contact_number = null, extension = null;
		ImageView contact_image = null;
		TextView contact_group, contact_accounts;
		CheckBox is_checked = null;

		ViewHolder(View itemView) {
			super(itemView);
			cv = itemView.findViewById(R.id.cv);
			contact_name = itemView.findViewById(R.id.contact_name);
			contact_number = itemView.findViewById(R.id.contact_number);
			contact_group = itemView.findViewById(R.id.contact_group);
			contact_accounts = itemView.findViewById(R.id.contact_accounts);
			extension = itemView.findViewById(R.id.extension);
			contact_image = itemView.findViewById(R.id.contact_image);
			is_checked = itemView.findViewById(R.id.is_checked);
		}
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		rv = recyclerView;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; passing parent still
		// lets the layout's own layout params apply.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public int getItemCount() {
		// With 10 contacts this returns 13, so positions 10 to 12 take the else branch of
		// onBindViewHolder.
		return contacts.size() + 3; // trailing extra items are bound as invisible cards
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
		// Holders are recycled between real and padding positions, so each branch sets the card's
		// visibility explicitly.
		if (position < contacts.size()) {
			holder.cv.setVisibility(View.VISIBLE);
			final Contact contact = contacts.get(position);
			if (contact != null) {
				// A 56x56 bitmap filled with one colour is circle-cropped by Glide and serves as
				// the round backdrop behind the initial letter.
				int bmp_size = 56;
				Bitmap bmp = Bitmap.createBitmap(bmp_size, bmp_size, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				canvas.drawColor(new RandomColorsUtility().getColor());
				// Passing the fragment ties the Glide request to its lifecycle.
				Glide.with(context).asBitmap().apply(RequestOptions.circleCropTransform()).load(bmp).into(holder.contact_image);
				holder.contact_image.setBackgroundColor(Color.TRANSPARENT);
				// Reset on every bind, because a recycled holder may have hidden the letter for a
				// contact that had a photo.
				holder.extension.setVisibility(View.VISIBLE);
				if (contact.getPhotoUri() != null) {
					holder.extension.setVisibility(View.GONE);
					holder.contact_image.setBackgroundColor(Color.TRANSPARENT);
					// Loading into the same ImageView replaces the placeholder request, and the
					// letter is hidden so only the photo shows.
					Glide.with(context).asBitmap().apply(RequestOptions.circleCropTransform()).load(contact.getPhotoUri()).into(holder.contact_image);
				}
				// Prefix, given, middle and family names are joined with single spaces and the
				// suffix follows a comma; null or empty parts are skipped. For example, "Dr",
				// "Ann", null, "Lee", "Jr" gives "Dr Ann Lee, Jr".
				StringBuilder displayName = new StringBuilder("");
				String givenName, middleName, familyName, prefix, suffix;
				givenName = contact.getGivenName();
				middleName = contact.getMiddleName();
				familyName = contact.getFamilyName();
				prefix = contact.getPrefix();
				suffix = contact.getSuffix();
				if (prefix != null && !prefix.isEmpty()) displayName.append(prefix);
				if (givenName != null && !givenName.isEmpty()) {
					if (displayName.toString().length() > 0) {
						displayName.append(" " + givenName);
					} else {
						displayName.append(givenName);
					}
				}
				if (middleName != null && !middleName.isEmpty()) {
					if (displayName.toString().length() > 0) {
						displayName.append(" " + middleName);
					} else {
						displayName.append(middleName);
					}
				}
				if (familyName != null && !familyName.isEmpty()) {
					if (displayName.toString().length() > 0) {
						displayName.append(" " + familyName);
					} else {
						displayName.append(familyName);
					}
				}
				if (suffix != null && !suffix.isEmpty()) {
					if (displayName.toString().length() > 0) {
						displayName.append(", " + suffix);
					} else {
						displayName.append(suffix);
					}
				}
				holder.contact_name.setText(displayName.toString());
				// The initial comes from the first non-empty value among given, middle, family and
				// prefix, in that order, upper-cased with the default locale; the suffix is never
				// used.
				String firstCh = "";
				if (givenName != null && !givenName.isEmpty()) firstCh = givenName.substring(0, 1).toUpperCase(Locale.getDefault());
				if (firstCh.isEmpty() && middleName != null && !middleName.isEmpty())
					firstCh = middleName.substring(0, 1).toUpperCase(Locale.getDefault());
				if (firstCh.isEmpty() && familyName != null && !familyName.isEmpty())
					firstCh = familyName.substring(0, 1).toUpperCase(Locale.getDefault());
				if (firstCh.isEmpty() && prefix != null && !prefix.isEmpty())
					firstCh = prefix.substring(0, 1).toUpperCase(Locale.getDefault());
				// Shown when none of those four parts has text; the number or email branch below
				// may still replace it.
				if (firstCh.isEmpty()) firstCh = "^_^";
				holder.extension.setText(firstCh);
				// A name whose first character is "+" shows "#" as its avatar letter.
				if (firstCh.equalsIgnoreCase("+")) holder.extension.setText("#");
				List<PhoneNumber> numbers = contact.getPhoneNumbers();
				List<Email> emails = contact.getEmails();
				// Cleared first because a recycled holder still carries the previous contact's
				// subtitle.
				holder.contact_number.setText("");
				// With no composed name, the first number becomes the title and its first
				// character the letter, and the first email becomes the subtitle. With a name, the
				// number is the subtitle unless it equals the name ignoring case. For example,
				// name "555 1234" and number "555 1234" leave the subtitle empty, and it is then
				// hidden below.
				if (numbers.size() > 0) {
					if (displayName.toString().length() <= 0) {
						holder.contact_name.setText(numbers.get(0).getNumber());
						if (numbers.get(0).getNumber() != null && !numbers.get(0).getNumber().isEmpty())
							holder.extension.setText(numbers.get(0).getNumber().substring(0, 1).toUpperCase(Locale.getDefault()));
						if (emails.size() > 0) {
							holder.contact_number.setText(emails.get(0).getAddress());
						}

					} else if (!displayName.toString().equalsIgnoreCase(numbers.get(0).getNumber())) {
						holder.contact_number.setText(numbers.get(0).getNumber());
					}
				} else if (emails.size() > 0) {
					if (displayName.toString().length() <= 0) {
						holder.contact_name.setText(emails.get(0).getAddress());
						if (emails.get(0).getAddress() != null && !emails.get(0).getAddress().isEmpty())
							holder.extension.setText(emails.get(0).getAddress().substring(0, 1).toUpperCase(Locale.getDefault()));
					} else {
						holder.contact_number.setText(emails.get(0).getAddress());
					}
				}
			}

			// group name
			holder.contact_group.setVisibility(View.GONE);
			// This runs outside the null check above, so a null entry gets no group name.
			String group_name = (contact == null) ? null : contact.getGroupName();
			// A null group name leaves the row hidden by the line above; an empty one hides it
			// explicitly.
			if (group_name != null) {
				if (!group_name.isEmpty()) {
					// The group name is wrapped in a coloured span and parsed as HTML. API 24 and
					// later takes the FROM_HTML_MODE_LEGACY flag, and older versions only have the
					// one-argument form.
					String paintStr = paintText(contact.getGroupName(), "#c4d9f5");
					Spanned spanned = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						spanned = Html.fromHtml(paintStr, Html.FROM_HTML_MODE_LEGACY);
					else spanned = Html.fromHtml(paintStr);
					holder.contact_group.setText(spanned);
					holder.contact_group.setVisibility(View.VISIBLE);

				} else holder.contact_group.setVisibility(View.GONE);
			}

			// accounts
			holder.contact_accounts.setVisibility(View.GONE);
			// Each account becomes two spaces plus its own span, concatenated in list order. For
			// example, two accounts give "  <span..>a</span>  <span..>b</span>", while an empty
			// list leaves paintStr empty and the row hidden.
			ArrayList<String> accounts = (contact == null) ? null : contact.getAccounts();
			String paintStr = "";
			if (accounts != null) {
				for (String account : accounts) paintStr += "  " + paintText(account, "#90EE90");
				if (!paintStr.isEmpty()) {
					Spanned spanned = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						spanned = Html.fromHtml(paintStr, Html.FROM_HTML_MODE_LEGACY);
					else spanned = Html.fromHtml(paintStr);
					holder.contact_accounts.setText(spanned);
					holder.contact_accounts.setVisibility(View.VISIBLE);
				} else holder.contact_accounts.setVisibility(View.GONE);
			}

			// Visibility is decided from the final text, so any branch above that left the title
			// empty hides it.
			if (holder.contact_name.getText().toString().length() == 0)
				holder.contact_name.setVisibility(View.GONE);
			else holder.contact_name.setVisibility(View.VISIBLE);

			if (holder.contact_number.getText().toString().length() == 0)
				holder.contact_number.setVisibility(View.GONE);
			else holder.contact_number.setVisibility(View.VISIBLE);

			// checkbox
			holder.is_checked.setVisibility(View.VISIBLE);
			// The old listener is removed before setChecked; otherwise restoring a recycled
			// holder's state would fire the previous contact's listener and add or remove the
			// wrong contact.
			holder.is_checked.setOnCheckedChangeListener(null);
			// Checked state comes from the ContactList selection by id, not from the holder, so it
			// survives recycling.
			holder.is_checked.setChecked(isSelected(contact));
			holder.is_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// contact is captured per bind, so the listener always acts on the contact
					// this holder currently shows.
					if (isChecked) context.addContact(contact);
					else context.removeContact(contact);
					context.updateListMode();
				}
			});

			holder.cv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The card is hidden as tap feedback and shown again after 50 ms, just before
					// the dialog opens. The no-argument Handler uses the current thread's looper,
					// which is the UI thread during binding.
					v.setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							v.setVisibility(View.VISIBLE);
							showContactDetails(contact);
						}
					}, 50L);
				}
			});
		} else {
			holder.cv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds the name the same way onBindViewHolder does. If that is empty, it falls back to the
	 * first phone number, then the first email address, and otherwise returns "". For example, no
	 * name parts, no numbers and email "a@b" return "a@b". Null list entries and null values are
	 * skipped here.
	 */
	public static String getDisplayName(Contact contact) {
		StringBuilder displayName = new StringBuilder("");
		String givenName, middleName, familyName, prefix, suffix;
		givenName = contact.getGivenName();
		middleName = contact.getMiddleName();
		familyName = contact.getFamilyName();
		prefix = contact.getPrefix();
		suffix = contact.getSuffix();
		if (prefix != null && !prefix.isEmpty()) displayName.append(prefix);
		if (givenName != null && !givenName.isEmpty()) {
			if (displayName.toString().length() > 0) {
				displayName.append(" " + givenName);
			} else {
				displayName.append(givenName);
			}
		}
		if (middleName != null && !middleName.isEmpty()) {
			if (displayName.toString().length() > 0) {
				displayName.append(" " + middleName);
			} else {
				displayName.append(middleName);
			}
		}
		if (familyName != null && !familyName.isEmpty()) {
			if (displayName.toString().length() > 0) {
				displayName.append(" " + familyName);
			} else {
				displayName.append(familyName);
			}
		}
		if (suffix != null && !suffix.isEmpty()) {
			if (displayName.toString().length() > 0) {
				displayName.append(", " + suffix);
			} else {
				displayName.append(suffix);
			}
		}
		if (displayName.toString().length() > 0) return displayName.toString();
		List<PhoneNumber> numbers = contact.getPhoneNumbers();
		List<Email> emails = contact.getEmails();
		if (numbers.size() > 0) {
			if (numbers.get(0) != null && numbers.get(0).getNumber() != null) {
				displayName.append(numbers.get(0).getNumber());
			}
		}
		if (displayName.toString().length() > 0) return displayName.toString();
		if (emails.size() > 0) {
			if (emails.get(0) != null && emails.get(0).getAddress() != null) {
				displayName.append(emails.get(0).getAddress());
			}
		}
		if (displayName.toString().length() > 0) return displayName.toString();
		return "";
	}

	/**
	 * Linear scan of the shared selection, matching by getId rather than by object, so a different
	 * Contact instance with the same id counts as selected. Null contacts and null entries never
	 * match.
	 */
	public static boolean isSelected(Contact contact) {
		if (contact == null) return false;
		boolean res = false;
		for (Contact selected : ContactList.instance().contacts) {
			if (selected == null) continue;
			if (contact.getId() == selected.getId()) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Produces an HTML span with the given background-color style, padding the text with two
	 * non-breaking spaces on each side; the text is inserted as given.
	 */
	public static String paintText(String text, String color) {
		return "<span style='background-color: " + color + ";'>&nbsp;&nbsp;" + text + "&nbsp;&nbsp;</span>";
	}

	/**
	 * The dialog is built and shown first, and its details TextView is filled afterwards; the text
	 * still appears because ll is the dialog's own view. Each section follows one pattern: entries
	 * ending in "<br/><br/>", then the last separator stripped, then an h2 heading prepended, then
	 * a "<br/>" added if text already exists, then the result appended.
	 */
	private void showContactDetails(final Contact contact) {
		if (contact == null) return;
		LinearLayout ll = new LinearLayout(context.getActivity());
		View.inflate(context.getActivity(), R.layout.view_contact_details, ll);
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context.getActivity());
		dlgAlert.setView(ll).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		dlgAlert.create().show();

		String s = "";
		String givenName, middleName, familyName, prefix, suffix, nickname;
		givenName = (contact.getGivenName() == null) ? "" : contact.getGivenName();
		middleName = (contact.getMiddleName() == null) ? "" : contact.getMiddleName();
		familyName = (contact.getFamilyName() == null) ? "" : contact.getFamilyName();
		prefix = (contact.getPrefix() == null) ? "" : contact.getPrefix();
		suffix = (contact.getSuffix() == null) ? "" : contact.getSuffix();
		nickname = (contact.getNickname() == null) ? "" : contact.getNickname();
		String string_name_prefix = context.getString(R.string.name_prefix), string_name_first = context.getString(R.string.name_first),
				string_name_middle = context.getString(R.string.name_middle), string_name_last = context.getString(R.string.name_last),
				string_name_suffix = context.getString(R.string.name_suffix), string_nickname = context.getString(R.string.nickname);
		s += (prefix.isEmpty() ? "" : ("<b>" + prefix + "</b><br/>(" + string_name_prefix + ")<br/><br/>"))
				+ (givenName.isEmpty() ? "" : ("<b>" + givenName + "</b><br/>(" + string_name_first + ")<br/><br/>"))
				+ (middleName.isEmpty() ? "" : ("<b>" + middleName + "</b><br/>(" + string_name_middle + ") <br/><br/>"))
				+ (familyName.isEmpty() ? "" : ("<b>" + familyName + "</b><br/>(" + string_name_last + ")<br/><br/>"))
				+ (suffix.isEmpty() ? "" : ("<b>" + suffix + "</b><br/>(" + string_name_suffix + ")<br/><br/>"))
				+ (nickname.isEmpty() ? "" : ("<b>" + nickname + "</b><br/>(" + string_nickname + ")"));
		// endsWith guarantees that lastIndexOf finds the trailing separator, so only that one is
		// cut. For example, "<b>Ann</b><br/>(First)<br/><br/>" becomes "<b>Ann</b><br/>(First)".
		// The nickname entry has no separator, so nothing is cut when a nickname is present.
		if (s.endsWith("<br/><br/>")) s = s.substring(0, s.lastIndexOf("<br/><br/>"));
		if (!s.isEmpty()) {
			// The name section is appended first, so it needs no leading "<br/>".
			s = "<h2>" + context.getString(R.string.name) + "</h2>" + s;
			((TextView) ll.findViewById(R.id.details)).append(Html.fromHtml(s));
		}

		s = "";
		String phoneticFirstName, phoneticMiddleName, phoneticLastName;
		phoneticFirstName = (contact.getPhoneticFirstName() == null) ? "" : contact.getPhoneticFirstName();
		phoneticMiddleName = (contact.getPhoneticMiddleName() == null) ? "" : contact.getPhoneticMiddleName();
		phoneticLastName = (contact.getPhoneticLastName() == null) ? "" : contact.getPhoneticLastName();
		String string_phonetic_name_first = context.getString(R.string.phonetic_name_first),
				string_phonetic_name_middle = context.getString(R.string.phonetic_name_middle),
				string_phonetic_name_last = context.getString(R.string.phonetic_name_last);
		s += (phoneticFirstName.isEmpty() ? "" : ("<b>" + phoneticFirstName + "</b><br/>(" + string_phonetic_name_first + ")<br/><br/>"))
				+ (phoneticMiddleName.isEmpty() ? "" : ("<b>" + phoneticMiddleName + "</b><br/>(" + string_phonetic_name_middle + ")<br/><br/>"))
				+ (phoneticLastName.isEmpty() ? "" : ("<b>" + phoneticLastName + "</b><br/>(" + string_phonetic_name_last + ")"));
		if (s.endsWith("<br/><br/>")) s = s.substring(0, s.lastIndexOf("<br/><br/>"));
		if (!s.isEmpty()) {
			s = "<h2>" + context.getString(R.string.phonetic_name) + "</h2>" + s;
			// The separator is added only when an earlier section has already put text in the
			// view, so the first non-empty section starts at the top.
			if (!((TextView) ll.findViewById(R.id.details)).getText().toString().isEmpty()) s = "<br/>" + s;
			((TextView) ll.findViewById(R.id.details)).append(Html.fromHtml(s));
		}

		s = "";
		String jobTitle, company;
		jobTitle = (contact.getCompanyTitle() == null) ? "" : contact.getCompanyTitle();
		company = (contact.getCompanyName() == null) ? "" : contact.getCompanyName();
		String string_job_title = context.getString(R.string.job_title),
				string_company = context.getString(R.string.company);
		// The job title is listed before the company, each with its localized label in brackets.
		s += (jobTitle.isEmpty() ? "" : ("<b>" + jobTitle + "</b><br/>(" + string_job_title + ")<br/><br/>"))
				+ (company.isEmpty() ? "" : ("<b>" + company + "</b><br/>(" + string_company + ")<br/><br/>"));
		if (s.endsWith("<br/><br/>")) s = s.substring(0, s.lastIndexOf("<br/><br/>"));
		if (!s.isEmpty()) {
			s = "<h2>" + context.getString(R.string.work) + "</h2>" + s;
			if (!((TextView) ll.findViewById(R.id.details)).getText().toString().isEmpty()) s = "<br/>" + s;
			((TextView) ll.findViewById(R.id.details)).append(Html.fromHtml(s));
		}

		s = "";
		List<PhoneNumber> numbers = contact.getPhoneNumbers();
		String number, type, label;
		for (int i = 0; i < numbers.size(); i++) {
			PhoneNumber ph_number = numbers.get(i);
			if (ph_number != null) {
				number = (ph_number.getNumber() == null) ? "" : ph_number.getNumber();
				// Enum names are lowercased with "_" turned into spaces before matching, so
				// "FAX_WORK" arrives as "fax work"; types with no branch below show that text.
				type = ph_number.getType().toString().toLowerCase(Locale.getDefault());
				if (type.contains("_")) type = type.replace("_", " ");
				// For custom types the contact's own label replaces the text and then goes through
				// the same mapping below. A label "Home" therefore shows the localized home
				// string, "Gym" shows as is, and a null label maps to the localized custom string.
				if (type.equalsIgnoreCase("custom")) {
					label = ph_number.getLabel();
					type = (label == null) ? "custom" : label;
				}
				// The constants are upper case but compared ignoring case, so they match the
				// lowercased enum text; any type without a branch shows its lowercased,
				// space-separated name.
				if (type.equalsIgnoreCase("CUSTOM")) type = context.getString(R.string.custom);
				else if (type.equalsIgnoreCase("HOME")) type = context.getString(R.string.home);
				else if (type.equalsIgnoreCase("WORK")) type = context.getString(R.string.work);
				else if (type.equalsIgnoreCase("OTHER")) type = context.getString(R.string.other);
				else if (type.equalsIgnoreCase("MOBILE")) type = context.getString(R.string.mobile);
				else if (type.equalsIgnoreCase("MAIN")) type = context.getString(R.string.main);
				else if (type.equalsIgnoreCase("FAX WORK")) type = context.getString(R.string.work_fax);
				else if (type.equalsIgnoreCase("FAX HOME")) type = context.getString(R.string.home_fax);
				else if (type.equalsIgnoreCase("PAGER")) type = context.getString(R.string.pager);
				else if (type.equalsIgnoreCase("UNKNOWN")) type = context.getString(R.string.unknown);
				s += "<b>" + number + "</b><br/>(" + type + ")<br/><br/>";
			}
		}
		if (s.endsWith("<br/><br/>")) s = s.substring(0, s.lastIndexOf("<br/><br/>"));
		if (!s.isEmpty()) {
			s = "<h2>" + context.getString(R.string.telephone) + "</h2>" + s;
			if (!((TextView) ll.findViewById(R.id.details)).getText().toString().isEmpty()) s = "<br/>" + s;
			((TextView) ll.findViewById(R.id.details)).append(Html.fromHtml(s));
		}

		s = "";
		List<Email> emails = contact.getEmails();
		String address;
		for (int i = 0; i < emails.size(); i++) {
			Email email = emails.get(i);
			if (email != null) {
				address = (email.getAddress() == null) ? "" : email.getAddress();
				// Emails share the phone logic with a smaller mapping set, so types such as main
				// or pager appear as raw lowercased text here.
				type = email.getType().toString().toLowerCase(Locale.getDefault());
				if (type.contains("_")) type = type.replace("_", " ");
				if (type.equalsIgnoreCase("custom")) {
					label = email.getLabel();
					type = (label == null) ? "custom" : label;
				}
				if (type.equalsIgnoreCase("CUSTOM")) type = context.getString(R.string.custom);
				else if (type.equalsIgnoreCase("HOME")) type = context.getString(R.string.home);
				else if (type.equalsIgnoreCase("WORK")) type = context.getString(R.string.work);
				else if (type.equalsIgnoreCase("OTHER")) type = context.getString(R.string.other);
				else if (type.equalsIgnoreCase("MOBILE")) type = context.getString(R.string.mobile);
				else if (type.equalsIgnoreCase("UNKNOWN")) type = context.getString(R.string.unknown);
				s += "<b>" + address + "</b><br/>(" + type + ")<br/><br/>";
			}
		}
		if (s.endsWith("<br/><br/>")) s = s.substring(0, s.lastIndexOf("<br/><br/>"));
		if (!s.isEmpty()) {
			s = "<h2>" + context.getString(R.string.email) + "</h2>" + s;
			if (!((TextView) ll.findViewById(R.id.details)).getText().toString().isEmpty()) s = "<br/>" + s;
			((TextView) ll.findViewById(R.id.details)).append(Html.fromHtml(s));
		}

		s = "";
		List<Address> addresses = contact.getAddresses();
		String formattedAddress, street, city, region, country, postcode;
		for (int i = 0; i < addresses.size(); i++) {
			Address ab = addresses.get(i);
			if (ab != null) {
				formattedAddress = (ab.getFormattedAddress() == null) ? "" : ab.getFormattedAddress();
				street = (ab.getStreet() == null) ? "" : ab.getStreet();
				city = (ab.getCity() == null) ? "" : ab.getCity();
				region = (ab.getRegion() == null) ? "" : ab.getRegion();
				country = (ab.getCountry() == null) ? "" : ab.getCountry();
				postcode = (ab.getPostcode() == null) ? "" : ab.getPostcode();
				// Only the formatted address is shown for each entry, under its mapped type label.
				type = ab.getType().toString().toLowerCase(Locale.getDefault());
				if (type.contains("_")) type = type.replace("_", " ");
				if (type.equalsIgnoreCase("custom")) {
					label = ab.getLabel();
					type = (label == null) ? "custom" : label;
				}
				if (type.equalsIgnoreCase("CUSTOM")) type = context.getString(R.string.custom);
				else if (type.equalsIgnoreCase("HOME")) type = context.getString(R.string.home);
				else if (type.equalsIgnoreCase("WORK")) type = context.getString(R.string.work);
				else if (type.equalsIgnoreCase("OTHER")) type = context.getString(R.string.other);
				else if (type.equalsIgnoreCase("UNKNOWN")) type = context.getString(R.string.unknown);
				s += "<b>" + formattedAddress + "</b><br/>(" + type + ")<br/><br/>";
			}
		}
		if (s.endsWith("<br/><br/>")) s = s.substring(0, s.lastIndexOf("<br/><br/>"));
		if (!s.isEmpty()) {
			s = "<h2>" + context.getString(R.string.address) + "</h2>" + s;
			if (!((TextView) ll.findViewById(R.id.details)).getText().toString().isEmpty()) s = "<br/>" + s;
			((TextView) ll.findViewById(R.id.details)).append(Html.fromHtml(s));
		}

		s = "";
		List<Event> events = contact.getEvents();
		for (int i = 0; i < events.size(); i++) {
			Event event = events.get(i);
			if (event != null) {
				String start_date = (event.getStartDate() == null) ? "" : event.getStartDate();
				// Event types get no localized mapping: the lowercased enum text or the custom
				// label is shown as is.
				type = event.getType().toString().toLowerCase(Locale.getDefault());
				if (type.contains("_")) type = type.replace("_", " ");
				if (type.equalsIgnoreCase("custom")) {
					label = event.getLabel();
					type = (label == null) ? "custom" : label;
				}
				s += "<b>" + start_date + "</b><br/>(" + type + ")<br/><br/>";
			}
		}
		if (s.endsWith("<br/><br/>")) s = s.substring(0, s.lastIndexOf("<br/><br/>"));
		if (!s.isEmpty()) {
			s = "<h2>" + context.getString(R.string.important_date) + "</h2>" + s;
			if (!((TextView) ll.findViewById(R.id.details)).getText().toString().isEmpty()) s = "<br/>" + s;
			((TextView) ll.findViewById(R.id.details)).append(Html.fromHtml(s));
		}

		s = "";
		List<String> websites = contact.getWebsites();
		// Each non-null URL becomes a plain line, with no bold text or type label.
		for (int i = 0; i < websites.size(); i++) {
			String web_url = websites.get(i);
			if (web_url != null) {
				s += ("" + web_url + "<br/><br/>");
			}
		}
		if (s.endsWith("<br/><br/>")) s = s.substring(0, s.lastIndexOf("<br/><br/>"));
		if (!s.isEmpty()) {
			s = "<h2>" + context.getString(R.string.websites) + "</h2>" + s;
			if (!((TextView) ll.findViewById(R.id.details)).getText().toString().isEmpty()) s = "<br/>" + s;
			((TextView) ll.findViewById(R.id.details)).append(Html.fromHtml(s));
		}

		String note = contact.getNote();
		// A non-null but empty note gives "<br/><br/>", which is stripped to "", so no section is
		// added.
		if (note != null) {
			s = "";
			s += note + "<br/><br/>";
			if (s.endsWith("<br/><br/>")) s = s.substring(0, s.lastIndexOf("<br/><br/>"));
			if (!s.isEmpty()) {
				s = "<h2>" + context.getString(R.string.notes) + "</h2>" + s;
				if (!((TextView) ll.findViewById(R.id.details)).getText().toString().isEmpty()) s = "<br/>" + s;
				((TextView) ll.findViewById(R.id.details)).append(Html.fromHtml(s));
			}
		}

		String img_uri = contact.getPhotoUri();
		// The photo view is made visible only when a URI exists; otherwise it keeps its visibility
		// from the layout.
		if (img_uri != null) {
			((ImageView) ll.findViewById(R.id.contact_image)).setVisibility(View.VISIBLE);
			// Glide decodes the image at a 620x620 pixel target size instead of the source size.
			int width = 620, height = 620;
			Glide.with(context.getActivity()).asBitmap().load(img_uri).apply(new RequestOptions().override(width, height)).into(((ImageView) ll.findViewById(R.id.contact_image)));
		}
	}
}
