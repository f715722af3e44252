/*
 * Holds static integer slots, one per contact field name, shared across the program. None has an
 * initialiser, so by Java's default each starts at 0 until code assigns it.
 */
package grant.contacts.export.model;

public class VcfMap {
    /**
     * Name parts, including phonetic variants and the nickname.
     */
    public static int name_prefix;
    public static int name_first;
    public static int name_middle;
    public static int name_last;
    public static int name_suffix;
    public static int phonetic_name_first;
    public static int phonetic_name_middle;
    public static int phonetic_name_last;
    public static int nickname;

    /**
     * Phone kinds and instant-messaging services share this block, followed by the email and job
     * fields.
     */
    public static int home;
    public static int mobile;
    public static int work;
    public static int home_fax;
    public static int work_fax;
    public static int pager;
    public static int msn;
    public static int yahoo;
    public static int skype;
    public static int qq;
    public static int hangout;
    public static int icq;
    public static int irc;
    public static int jabber;
    public static int net_meeting;
    public static int email_personal;
    public static int email_work;
    public static int email_other;
    public static int company;
    public static int job_title;
    public static int job_description;

    /**
     * Dates, the note and further messaging protocols; date_other is a slot apart from the generic
     * other.
     */
    public static int birthday;
    public static int anniversary;
    public static int note;
    public static int aim;
    public static int xmpp;
    public static int other;
    public static int sip;
    public static int date_other;

    /**
     * One slot for each relationship kind, in the same order as RelationshipData.RelationType
     * without CUSTOM.
     */
    public static int assistant;
    public static int brother;
    public static int child;
    public static int domestic_partner;
    public static int father;
    public static int friend;
    public static int manager;
    public static int mother;
    public static int parent;
    public static int partner;
    public static int referred_by;
    public static int relative;
    public static int sister;
    public static int spouse;

    /**
     * Address slots, with street, country, state, city and zip each split into home, work and
     * other; main sits among them.
     */
    public static int address_home;
    public static int address_work;
    public static int address_other;
    public static int main;
    public static int country_home;
    public static int country_work;
    public static int country_other;
    public static int state_home;
    public static int state_work;
    public static int state_other;
    public static int city_home;
    public static int city_work;
    public static int city_other;
    public static int zip_home;
    public static int zip_work;
    public static int zip_other;

    public static int website;
    public static int whatsapp;
    public static int fb;
}
