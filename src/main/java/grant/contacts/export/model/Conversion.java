package grant.contacts.export.model;

/**
 * One exported file in the exports list. The TAG_ keys store the list in the preferences: the
 * JSON under TAG_CONVERSIONS, the entry count under TAG_CONVERSIONS_SIZE, and each field under
 * its index, "_" and its TAG_CONVERTED_FILE_ key. The fields default to "", since exporters never
 * set the duration or the size.
 */
public class Conversion {
    public static final String TAG_CONVERSIONS = "grant.contacts.export.conversions";
    public static final String TAG_CONVERSIONS_SIZE = "grant.contacts.export.conversions_size";
    /**
     * A field's preference key is its list index, "_" and this key, for example
     * "2_converted_file_path" for the third entry.
     */
    public static final String TAG_CONVERTED_FILE_PATH = "converted_file_path";
    public static final String TAG_CONVERTED_FILE_NAME = "converted_file_name";
    public static final String TAG_CONVERTED_FILE_DURATION = "converted_file_duration";
    public static final String TAG_CONVERTED_FILE_SIZE = "converted_file_size";

    public String CONVERTED_FILE_PATH = "";
    public String CONVERTED_FILE_NAME = "";
    public String CONVERTED_FILE_DURATION = "";
    public String CONVERTED_FILE_SIZE = "";
}
