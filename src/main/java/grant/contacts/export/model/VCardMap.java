/*
 * Gathers one contact's fields in static state: strings for the name parts and company details,
 * and lists of the holder objects for repeated values such as phones, emails, addresses and dates.
 * Because every member is static, all callers share one copy.
 */
package grant.contacts.export.model;

import java.util.ArrayList;

public class VCardMap {
    public static String name_prefix  =  "";
    public static  String name_first  =  "";
    public static  String name_middle  =  "";
    public static  String name_last  =  "";
    public static  String name_suffix  =  "";
    public static  String nickname  =  "";
    /**
     * Each list is created once, when the class loads, and keeps its entries until code removes
     * them. Filling a second contact without clearing the lists adds to the first contact's
     * entries.
     */
    public static ArrayList<TelephoneData> telephone_data_holder = new ArrayList<TelephoneData>();
    public static  ArrayList<EmailData> email_data_holder = new ArrayList<EmailData>();
    public static ArrayList<AddressData> address_data_holder = new ArrayList<AddressData>();
    public static  String address_home  =  "";
    public static String address_work  =  "";
    public static ArrayList<ImData> im_data_holder = new ArrayList<ImData>();
    public static String company  =  "";
    public static  String job_title  =  "";
    public static  String fax  =  "";
    public static ArrayList<DateData> date_data_holder = new ArrayList<DateData>();
    public static  ArrayList<RelationshipData> relationship_data_holder = new ArrayList<RelationshipData>();
    public static ArrayList<ContentData> category_data_holder = new ArrayList<ContentData>();
    public static  ArrayList<ContentData> website_data_holder = new ArrayList<ContentData>();
    public static  String website  =  "";
    public static  ArrayList<ContentData> notes_data_holder = new ArrayList<ContentData>();
}
