/*
 * Keeps a vCard file of the app's contacts in a "contacts" folder under the app directory, and
 * reads it back. cacheContacts starts CacheContacts on the thread pool, which turns each Contact
 * into a VCard with getVCard and writes them all to the file in one pass. getCachedContacts parses
 * every vCard in that file and converts each one back with Query.getContact. getVCard writes
 * names, title, organisation, URLs and note as standard properties, and phones, emails, addresses,
 * events and accounts as extended properties joined by joinList. getBytes and getDate are
 * standalone helpers for reading a stream and parsing a date.
 */
package grant.contacts.export.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardDataType;
import ezvcard.property.StructuredName;

import grant.contacts.export.contacts.Address;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.contacts.Email;
import grant.contacts.export.contacts.Event;
import grant.contacts.export.contacts.PhoneNumber;
import grant.contacts.export.contacts.Query;
import grant.contacts.export.file.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactsManager {

	/**
	 * These extended property names are written only for non-empty phonetic names.
	 */
	public static final String PROPERTY_PHONETIC_FIRST_NAME = "X-PHONETIC-FIRST-NAME";
	public static final String PROPERTY_PHONETIC_MIDDLE_NAME = "X-PHONETIC-MIDDLE-NAME";
	public static final String PROPERTY_PHONETIC_LAST_NAME = "X-PHONETIC-LAST-NAME";

	/**
	 * The pattern is a four-digit year, month and day joined by hyphens, and is used by getDate.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * The method returns null for a null context or when the app directory is unknown; otherwise
	 * it creates the folder if needed and returns "<app directory>/contacts/contacts.vcf".
	 */
	public static String getContactsCacheFilePath(Context context){
		if(context == null)
			return null;
		
		String directory = FileHelper.getAppDirectory(context);
		if(directory != null){
			File directory_file = new File(directory + "/contacts/");
			if( !directory_file.exists() ){
				directory_file.mkdirs();
			}
			
			return directory_file.getAbsolutePath() + File.separator + "contacts.vcf";
		}
		return null;
	}

	/**
	 * The method never returns null: a missing path or file gives an empty list, a parse error
	 * gives an empty list, and an error while converting gives the contacts converted so far.
	 */
	public static ArrayList<Contact> getCachedContacts(Context context){
		ArrayList<Contact> contact_items = new ArrayList<>();
		
		try{
			String storage_file_path = getContactsCacheFilePath(context);
			if(storage_file_path == null){
				return contact_items;
			}
			else if(!new File(storage_file_path).exists()){
				return contact_items;
			}
			
			List<VCard> vcards = Ezvcard.parse( new File(storage_file_path) ).all();
			for(int i = 0; i < vcards.size(); i++){
				// vCards that Query.getContact turns into null are skipped.
				final Contact iContact = Query.getContact( vcards.get(i) );
				if(iContact != null){
					contact_items.add(iContact);
				}
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return contact_items;
	}
  
	/**
	 * The method returns at once; the file is written later on the thread pool.
	 */
	public static void cacheContacts(Context context, List<Contact> contacts){
		CacheContacts cacheContacts = new CacheContacts(context, contacts);
		cacheContacts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static class CacheContacts extends AsyncTask<String, Integer, String> {

		ProgressDialog progressDialog;

		String storage_file_path;
		boolean file_created = false;
		Context context;
		List<Contact> contacts;
	
		public CacheContacts(Context con, List<Contact> contacts){
			this.context = con;
			this.contacts = contacts;
		
			// The path is resolved here on the caller's thread, so the cache folder is created
			// when the task is built.
			storage_file_path = getContactsCacheFilePath(context);
		}
			
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Without a path nothing is written and file_created stays false.
			if(storage_file_path == null){
				return null;
			}
			
			try{
				ArrayList<VCard> vcards = new ArrayList<>();
				
				// An empty contact list leaves any existing cache file untouched.
				if(contacts.size() > 0){
				
					int size = contacts.size();
					for(int i = 0; i < size ; i++) {
						final Contact iContact = contacts.get(i);
						// Null entries are skipped, so the file can hold fewer cards than the list
						// has items.
						if(iContact == null){
							continue;
						}
						
						vcards.add(getVCard(context, iContact));
					}
					// All cards are written in one call, replacing the file; any exception from
					// getVCard or the write leaves file_created false.
					Ezvcard.write(vcards).go( new File(storage_file_path) );
					
					file_created = true;
				}
			}
			catch(Exception e){
				e.printStackTrace();
				file_created = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
		}
	}
	
	/**
	 * Builds a vCard from the contact. Lists are stored as comma-joined extended properties that
	 * run in parallel; joinList escapes the commas inside values.
	 */
	private static VCard getVCard(Context context, Contact contact) throws IOException {
	
		VCard vcard = new VCard();
	
		// Null fields become empty strings, so each later check only needs isEmpty.
		String given = 		contact.getGivenName() == null 	? "" : contact.getGivenName();
		String middle = 	contact.getMiddleName() == null ? "" : contact.getMiddleName();
		String family = 	contact.getFamilyName() == null ? "" : contact.getFamilyName();
		String prefix = 	contact.getPrefix() == null 	? "" : contact.getPrefix();
		String suffix = 	contact.getSuffix() == null 	? "" : contact.getSuffix();
		String nickname = 	contact.getNickname() == null 	? "" : contact.getNickname();
	

		// The name always gets one additional name, one prefix and one suffix entry, even when
		// they are empty strings.
		StructuredName name = new StructuredName();
		name.setGiven( given );
		name.setFamily( family );
		name.getAdditionalNames().add( middle );
		name.getPrefixes().add( prefix );
		name.getSuffixes().add( suffix );
		
		// The N property is attached only if some name part is non-empty, for example a contact
		// with only a nickname gets a NICKNAME property and no N.
		if(!given.isEmpty() || !middle.isEmpty() || !family.isEmpty() || !prefix.isEmpty() || !suffix.isEmpty()){
			vcard.setStructuredName( name );
		}
		
		if(!nickname.isEmpty()){
			vcard.setNickname( nickname );
		}
		
		String phonetic_first_name = 	contact.getPhoneticFirstName() == null ? "" : contact.getPhoneticFirstName();
		String phonetic_middle_name = 	contact.getPhoneticMiddleName() == null ? "" : contact.getPhoneticMiddleName();
		String phonetic_last_name = 	contact.getPhoneticLastName() == null ? "" : contact.getPhoneticLastName();
		
		if(!phonetic_first_name.isEmpty()){
			vcard.addExtendedProperty(PROPERTY_PHONETIC_FIRST_NAME, phonetic_first_name);
		}
		if(!phonetic_middle_name.isEmpty()){
			vcard.addExtendedProperty(PROPERTY_PHONETIC_MIDDLE_NAME, phonetic_middle_name);
		}
		if(!phonetic_last_name.isEmpty()){
			vcard.addExtendedProperty(PROPERTY_PHONETIC_LAST_NAME, phonetic_last_name);
		}
		
		String title = 		contact.getCompanyTitle() == null ? "" : contact.getCompanyTitle();
		String organization = 	contact.getCompanyName() == null 	? "" : contact.getCompanyName();
	
		if(!title.isEmpty()){
			vcard.addTitle( title );
		}
		
		if(!organization.isEmpty()){
			vcard.setOrganization( organization );
		}
		
		// The phone, email, address and event lists are iterated directly, so getVCard expects the
		// Contact to return non-null lists.
		List<PhoneNumber> phones = contact.getPhoneNumbers();
		List<String> phone_list = new ArrayList<>();
		List<String> phone_label_list = new ArrayList<>();
		for(PhoneNumber phoneNumber : phones){
			if(phoneNumber == null){
				continue;
			}
		
			String number = phoneNumber.getNumber() == null ? "" : phoneNumber.getNumber();
			final PhoneNumber.Type type = phoneNumber.getType();
			
			// Entries with no type are dropped from both lists, which keeps numbers and labels
			// aligned by index; joinList escapes a comma inside a value, so it keeps that alignment.
			if( type != null){
				phone_list.add( number );
				phone_label_list.add( type.name() );
			}
		}
		// The check uses the original list size, so if every phone lacks a type, both properties
		// are still written with empty values.
		if(phones.size() > 0){
			
			String contact_phone_list = joinList(phone_list);
			String contact_phone_label_list = joinList(phone_label_list);
			
			// For example, two typed phones give a PhoneNumbers value of two escaped numbers and a
			// PhoneTypes value of their two enum names, joined in the same order.
			vcard.addExtendedProperty("PhoneNumbers", contact_phone_list, VCardDataType.TEXT);
			vcard.addExtendedProperty("PhoneTypes",   contact_phone_label_list, VCardDataType.TEXT);
		}
		
		List<Email> emails = contact.getEmails();
	
		List<String> email_list = new ArrayList<>();
		List<String> email_label_list = new ArrayList<>();
		for(Email emailEntry : emails){
			if(emailEntry == null){
				continue;
			}
			String email = 	emailEntry.getAddress() == null 	? "" : emailEntry.getAddress();
			
			final Email.Type type = emailEntry.getType();
			
			if( type != null){
				email_list.add( email );
				email_label_list.add( type.name() );
			}
		}
		// Like the phones, emails with no type still count toward this size check.
		if(emails.size() > 0){
			
			String email_contact_list = joinList(email_list);
			String email_label_contact_list = joinList(email_label_list);
			
			vcard.addExtendedProperty("EmailList", 		email_contact_list, 		VCardDataType.TEXT);
			vcard.addExtendedProperty("EmailTypes", 	email_label_contact_list, 	VCardDataType.TEXT);
		}
		
		List<Address> addresses = contact.getAddresses();
		
		List<String> address_list = new ArrayList<>();
		List<String> city_list = new ArrayList<>();
		List<String> state_list = new ArrayList<>();
		List<String> country_list = new ArrayList<>();
		List<String> postcode_list = new ArrayList<>();
		List<String> address_label_list = new ArrayList<>();
	
		// The six lists are filled together inside one branch, so index i in every address
		// property refers to the same address.
		for(int i = 0; i < addresses.size(); i++){

			Address address = addresses.get(i);
			if(address == null){
				continue;
			}
			
			String street = 	address.getStreet() == null 	? "" : address.getStreet();
			String city = 		address.getCity() == null 		? "" : address.getCity();
			String state = 		address.getRegion() == null 	? "" : address.getRegion();
			String country = 	address.getCountry() == null 	? "" : address.getCountry();
			String postcode = 	address.getPostcode() == null 	? "" : address.getPostcode();
			final Address.Type type = address.getType();
			
			if( type != null){

				address_list.add( street );
				city_list.add( city );
				state_list.add( state );
				country_list.add( country );
				postcode_list.add( postcode );
				address_label_list.add( type.name() );
			}
		}
		if(addresses.size() > 0){
		
			String address_contact_list = joinList(address_list);
			String city_contact_list = joinList(city_list);
			String state_contact_list = joinList(state_list);
			String country_contact_list = joinList(country_list);
			String postcode_contact_list = joinList(postcode_list);
			String address_label_contact_list = joinList(address_label_list);
			
			vcard.addExtendedProperty("AddressList", 	address_contact_list, 	VCardDataType.TEXT);
			vcard.addExtendedProperty("CityList",   	city_contact_list, 		VCardDataType.TEXT);
			vcard.addExtendedProperty("StateList",   	state_contact_list, 	VCardDataType.TEXT);
			vcard.addExtendedProperty("CountryList",   	country_contact_list, 	VCardDataType.TEXT);
			vcard.addExtendedProperty("PostalList",   	postcode_contact_list, VCardDataType.TEXT);
			vcard.addExtendedProperty("AddressTypes", 	address_label_contact_list, VCardDataType.TEXT);
		}
		
		List<Event> events = contact.getEvents();
	
		List<String> event_list = new ArrayList<>();
		List<String> event_label_list = new ArrayList<>();
		for(int i = 0; i < events.size(); i++){

			Event event = events.get(i);
			if(event == null){
				continue;
			}
		
			// The start date is stored as the string it already is, without parsing.
			String eventData = event.getStartDate() == null ? "" : event.getStartDate();
			final Event.Type type = event.getType();
			
			if( type != null){
				event_list.add( eventData );
				event_label_list.add( type.name() );
			}
		}
		if(events.size() > 0){
			String event_contact_list = joinList(event_list);
			String event_label_contact_list = joinList(event_label_list);
			
			vcard.addExtendedProperty("EventList", event_contact_list, VCardDataType.TEXT);
			vcard.addExtendedProperty("EventTypes", event_label_contact_list, VCardDataType.TEXT);
		}
	
		List<String> websites = contact.getWebsites();
		// Each non-null website becomes its own URL property instead of a joined list.
		for(int i = 0; i < websites.size(); i++){

			String website = websites.get(i);
			if(website != null){
				vcard.addUrl(website);
			}
		}
	
		String note = contact.getNote() == null ? "" : contact.getNote();
	
		if(!note.isEmpty()){
			vcard.addNote(note);
		}
	
		ArrayList<String> account_values = contact.getAccounts();
		// A null or empty account list writes no accounts property.
		if(account_values != null && account_values.size() > 0){
			String account_values_list = joinList(contact.getAccounts());
			vcard.addExtendedProperty("accounts", account_values_list, VCardDataType.TEXT);
		}
		
		// Only a null group name is skipped; an empty one is still written.
		if(contact.getGroupName() != null){
			vcard.addExtendedProperty("group", contact.getGroupName(), VCardDataType.TEXT);
		}
	
		String photo_uri = contact.getPhotoUri();
		if(photo_uri != null && !photo_uri.isEmpty()){
			vcard.addExtendedProperty("PhotoUri", photo_uri, VCardDataType.TEXT);
		}
		

		// The ContactID property is written for every contact, as the decimal text of getId.
		vcard.addExtendedProperty("ContactID", String.valueOf( contact.getId() ), VCardDataType.TEXT);
	
		return vcard;
	}

	/**
	 * Joins the items with commas. A "%" or "," inside an item is written as "%25" or "%2C", which
	 * Query.getContact turns back, so a comma in a value keeps the parallel lists aligned.
	 */
	private static String joinList(List<String> items){
		List<String> escaped_items = new ArrayList<>();
		for(String item : items){
			// "%" is replaced before "," so the "%" brought in by "%2C" is not escaped again; for
			// example the items "a,b" and "c%" join to "a%2Cb,c%25". A null item would throw here.
			escaped_items.add( item.replace("%", "%25").replace(",", "%2C") );
		}
		// An empty list gives an empty string.
		return TextUtils.join(",", escaped_items);
	}

	/**
	 * The method reads in 1024-byte chunks until read returns -1 and leaves the stream open for
	 * the caller to close.
	 */
	public static byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}
	
	/**
	 * A new SimpleDateFormat is built on each call because that class keeps parse state; null or
	 * text that does not match the pattern returns null.
	 */
	public static Date getDate(String value){
		
		try{
			DateFormat format = new SimpleDateFormat(DATE_FORMAT);
			return format.parse(value);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
