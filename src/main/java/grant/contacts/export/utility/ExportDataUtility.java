/*
 * Flattens contacts into a table of strings that both exporters write out row by row. The public
 * getData first builds a header row of localized column titles and one 40-column row per non-null
 * contact, putting each phone, email, address and event into a fixed column chosen by its type. It
 * then hands both to a private overload that drops every column empty in all rows and puts the
 * header first. The two arrays must list their columns in the same order, because a cell's
 * position is its only link to its title.
 */
package grant.contacts.export.utility;

import android.content.Context;

import grant.contacts.export.R;
import grant.contacts.export.contacts.Address;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.contacts.Email;
import grant.contacts.export.contacts.Event;
import grant.contacts.export.contacts.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class ExportDataUtility {

	/**
	 * Returns the header followed by one row per non-null contact, keeping only columns that have
	 * a value somewhere. The context is used only to read the header strings.
	 */
	public static ArrayList<String[]> getData(Context context, List<Contact> contacts){

		ArrayList<String[]> data = new ArrayList<>();

		//Create header
		String name_prefix = context.getString(R.string.name_prefix);
		String name_first = context.getString(R.string.name_first);
		String name_middle = context.getString(R.string.name_middle);
		String name_last = context.getString(R.string.name_last);
		String name_suffix = context.getString(R.string.name_suffix);
		String nickname = context.getString(R.string.nickname);
		String phonetic_name_first = context.getString(R.string.phonetic_name_first);
		String phonetic_name_middle = context.getString(R.string.phonetic_name_middle);
		String phonetic_name_last = context.getString(R.string.phonetic_name_last);
		String job_title = context.getString(R.string.job_title);
		String company = context.getString(R.string.company);
		String telephone_mobile = context.getString(R.string.telephone_mobile);
		String telephone_home = context.getString(R.string.telephone_home);
		String telephone_work = context.getString(R.string.telephone_work);
		String telephone_main = context.getString(R.string.telephone_main);
		String fax_work = context.getString(R.string.work_fax);
		String fax_home = context.getString(R.string.home_fax);
		String pager = context.getString(R.string.pager);
		String email_personal = context.getString(R.string.email_personal);
		String email_work = context.getString(R.string.email_work);
		String email_other = context.getString(R.string.email_other);
		String address_home = context.getString(R.string.address_home);
		String city_home = context.getString(R.string.city_home);
		String state_home = context.getString(R.string.state_home);
		String country_home = context.getString(R.string.country_home);
		String zip_home = context.getString(R.string.zip_home);
		String address_work = context.getString(R.string.address_work);
		String city_work = context.getString(R.string.city_work);
		String state_work = context.getString(R.string.state_work);
		String country_work = context.getString(R.string.country_work);
		String zip_work = context.getString(R.string.zip_work);
		String address_other = context.getString(R.string.address_other);
		String city_other = context.getString(R.string.city_other);
		String state_other = context.getString(R.string.state_other);
		String country_other = context.getString(R.string.country_other);
		String zip_other = context.getString(R.string.zip_other);
		String anniversary = context.getString(R.string.anniversary);
		String birthday = context.getString(R.string.birthday);
		String website = context.getString(R.string.website);
		String notes = context.getString(R.string.notes);
		// Column titles; this order must match new_row below, and its length, 40, must match the
		// include mask in the private getData.
		String[] header = {name_prefix,
				name_first,
				name_middle,
				name_last,
				name_suffix,
				nickname,
				phonetic_name_first,
				phonetic_name_middle,
				phonetic_name_last,
				job_title,
				company,
				telephone_mobile,
				telephone_home,
				telephone_work,
				telephone_main,
				fax_work,
				fax_home,
				pager,
				email_personal,
				email_work,
				email_other,
				address_home,
				city_home,
				state_home,
				country_home,
				zip_home,
				address_work,
				city_work,
				state_work,
				country_work,
				zip_work,
				address_other,
				city_other,
				state_other,
				country_other,
				zip_other,
				anniversary,
				birthday,
				website,
				notes};

		for(int i=0; i<contacts.size(); i++)
		{
			Contact contact = contacts.get(i);

			// Null contacts produce no row, so the row count can be smaller than contacts.size().
			if(contact!=null){

				// Every cell starts as an empty string, never null, because the column filter
				// calls isEmpty() on each cell.
				String name_f = "";
				String name_m = "";
				String name_l = "";
				String name_pre = "";
				String name_suff = "";
				String nickn = "";
				String pho_name_f = "";
				String pho_name_m = "";
				String pho_name_l = "";
				String job_t = "";
				String comp = "";
				String mobile = "";
				String tel_home = "";
				String tel_work = "";
				String tel_main = "";
				String work_fax = "";
				String h_fax = "";
				String pag = "";
				String personal_email = "";
				String work_email = "";
				String other_email = "";
				String h_address = "";
				String h_city = "";
				String h_state = "";
				String h_country = "";
				String h_zip = "";
				String w_address = "";
				String w_city = "";
				String w_state = "";
				String w_country = "";
				String w_zip = "";
				String o_address = "";
				String o_city = "";
				String o_state = "";
				String o_country = "";
				String o_zip = "";
				String anniv = "";
				String bday = "";
				String web = "";
				String note = "";


				if(contact.getGivenName()!=null){name_f = contact.getGivenName();}
				if(contact.getMiddleName()!=null){name_m = contact.getMiddleName();}
				if(contact.getFamilyName()!=null){name_l = contact.getFamilyName();}
				if(contact.getPrefix()!=null){name_pre = contact.getPrefix();}
				if(contact.getSuffix()!=null){name_suff = contact.getSuffix();}
				if(contact.getNickname()!=null){nickn = contact.getNickname();}
				if(contact.getPhoneticFirstName()!=null){pho_name_f = contact.getPhoneticFirstName();}
				if(contact.getPhoneticMiddleName()!=null){pho_name_m = contact.getPhoneticMiddleName();}
				if(contact.getPhoneticLastName()!=null){pho_name_l = contact.getPhoneticLastName();}
				if(contact.getCompanyTitle()!=null){job_t = contact.getCompanyTitle();}
				if(contact.getCompanyName()!=null){comp = contact.getCompanyName();}

				// Contact Phones
				List<PhoneNumber> phones = contact.getPhoneNumbers();
				// When two numbers share a type the later one wins. Types other than the seven
				// matched here are dropped. Each non-null entry needs a non-null getType(), since
				// toString() is called on it.
				for(int m=0; m<phones.size(); m++){
					PhoneNumber pNum = phones.get(m);

					if(pNum!=null){
						String num = "";
						if(pNum.getNumber()!=null){num = pNum.getNumber();}
						String type = pNum.getType().toString();

						if(type.equalsIgnoreCase("MOBILE")){
							mobile = num;
						}
						if(type.equalsIgnoreCase("HOME")){
							tel_home = num;
						}
						if(type.equalsIgnoreCase("WORK")){
							tel_work = num;
						}
						if(type.equalsIgnoreCase("MAIN")){
							tel_main = num;
						}
						if(type.equalsIgnoreCase("FAX_WORK")){
							work_fax = num;
						}
						if(type.equalsIgnoreCase("FAX_HOME")){
							h_fax = num;
						}
						if(type.equalsIgnoreCase("PAGER")){
							pag = num;
						}
					}
				}

				// Contact Emails
				List<Email> emails = contact.getEmails();
				// The type's name is matched case-insensitively; HOME lands in the personal email
				// column, and the last address of each type wins.
				for(int m=0; m<emails.size(); m++){
					Email email = emails.get(m);

					if(email!=null){
						String address = "";
						if(email.getAddress()!=null){address = email.getAddress();}
						String type = email.getType().toString();

						if(type.equalsIgnoreCase("HOME")){
							personal_email = address;
						}
						if(type.equalsIgnoreCase("WORK")){
							work_email = address;
						}
						if(type.equalsIgnoreCase("OTHER")){
							other_email = address;
						}
					}
				}

				// Contact Address
				List<Address> addresses = contact.getAddresses();
				// All five fields of a column group come from the same address, so a later address
				// of the same type replaces the whole group, empty fields included.
				for(int k =0; k<addresses.size(); k++){
					Address a = addresses.get(k);

					if(a!=null){

						String streetA = "";
						if(a.getStreet()!=null){streetA = a.getStreet();}
						String cityA = "";
						if(a.getCity()!=null){cityA = a.getCity();}
						String regionA = "";
						if(a.getRegion()!=null){regionA = a.getRegion();}
						String countryA = "";
						if(a.getCountry()!=null){countryA = a.getCountry();}
						String postcodeA = "";
						if(a.getPostcode()!=null){postcodeA = a.getPostcode();}
						String typeA = a.getType().toString();

						if(typeA.equalsIgnoreCase("HOME"))
						{
							h_address = streetA;
							h_city = cityA;
							h_state = regionA;
							h_country = countryA;
							h_zip = postcodeA;
						}
						if(typeA.equalsIgnoreCase("WORK"))
						{
							w_address = streetA;
							w_city = cityA;
							w_state = regionA;
							w_country = countryA;
							w_zip = postcodeA;
						}
						if(typeA.equalsIgnoreCase("OTHER"))
						{
							o_address = streetA;
							o_city = cityA;
							o_state = regionA;
							o_country = countryA;
							o_zip = postcodeA;
						}
					}
				}

				// Contact Event (Anniversary/Bday)
				List<Event> events = contact.getEvents();

				// Start dates are copied as stored, with no reformatting; only anniversary and
				// birthday events are kept.
				for(int n=0; n<events.size(); n++){
					Event e = events.get(n);
					if(e!=null){

						String date = "";

						if(e.getStartDate()!=null){date = e.getStartDate();}
						String type = e.getType().toString();

						if(type.equalsIgnoreCase("ANNIVERSARY")){
							anniv = date;
						}
						if(type.equalsIgnoreCase("BIRTHDAY")){
							bday = date;
						}
					}
				}

				// Contact Websites
				List<String> urls = contact.getWebsites();

				for(int v=0; v<urls.size(); v++){
					String url = urls.get(0);

					if(url!=null){
						web = url;
					}
				}

				// Contact Note
				if(contact.getNote()!=null){note = contact.getNote();}

				// Same column order as header; a column added to one array must be added to the
				// other at the same position.
				String[] new_row = {
						name_pre,
						name_f,
						name_m,
						name_l,
						name_suff,
						nickn,
						pho_name_f,
						pho_name_m,
						pho_name_l,
						job_t,
						comp,
						mobile,
						tel_home,
						tel_work,
						tel_main,
						work_fax,
						h_fax,
						pag,
						personal_email,
						work_email,
						other_email,
						h_address,
						h_city,
						h_state,
						h_country,
						h_zip,
						w_address,
						w_city,
						w_state,
						w_country,
						w_zip,
						o_address,
						o_city,
						o_state,
						o_country,
						o_zip,
						anniv,
						bday,
						web,
						note};

				data.add(new_row);

			}
		}

		// Calls the private overload to prepend the header and drop empty columns.
		return getData(context, header, data);
	}

	/**
	 * Keeps column i only if some data row has a non-empty string there, tested over the data rows
	 * only so the always-filled header does not count. For example, if no contact has a pager, the
	 * pager title and every pager cell disappear, and the later columns shift left by one.
	 */
	private static ArrayList<String[]> getData(Context context, String[] header, ArrayList<String[]> data)
	{
		//Only keep a column if at least one row has a non-empty value in it
		boolean[] include = {false,false,false,false,false,false,false,false,false,
				false,false,false,false,false,false,false,false,false,false,false,
				false,false,false,false,false,false,false,false,false,false,
				false,false,false,false,false,false,false,false,false,false};

		for(int i=0; i<header.length; i++){
			for(int m=0; m<data.size(); m++){
				String[] cells = data.get(m);
				String s = cells[i];
				// The break stops at the first non-empty cell, since one is enough to keep the
				// column.
				if(!s.isEmpty()){
					include[i] = true;
					break;
				}
			}

		}

		ArrayList<String[]> result = new ArrayList<>();

		ArrayList<String[]> data_final = new ArrayList<>();
		// The header goes in first so the same mask trims it, keeping titles aligned with cells.
		data_final.add(header);
		data_final.addAll(data);

		for(int row=0; row<data_final.size(); row++)
		{
			String[] cells = data_final.get(row);
			ArrayList<String> kept_cells = new ArrayList<>();

			for(int column=0; column<header.length; column++){
				if(include[column]){
					String s = cells[column];
					kept_cells.add(s);
				}
			}

			// Every kept row has the same number of cells, the count of true flags in include.
			String[] kept_row = kept_cells.toArray(new String[kept_cells.size()]);

			result.add(kept_row);
		}

		return result;
	}
}
