/*
 * Holds one banner ad's text, colours, icon path, link and display time as plain mutable fields,
 * which AdsLoader.getBannerAds fills from each JSON entry and callers read back through the
 * getters. Nothing is validated or parsed here: colours stay as strings, and any value, including
 * null, is stored as given.
 */
package grant.custom.ads.model;

public class BannerAds {

    /**
     * Fields are package-private, so other classes in grant.custom.ads.model can read and write
     * them without going through the setters.
     */
    String name;
    String icon_path;
    String description;
    String bg_color;
    String button_color;
    String button_text;
    String button_text_color;
    String redirect_link;
    /**
     * Display duration in whole seconds, as read with getInt from the JSON; no range is enforced,
     * so zero or negative values are kept.
     */
    int display_time_sec;

    /**
     * Seven of the nine parameters are Strings, so a call that swaps two of them still compiles.
     * AdsLoader passes them in exactly this order: name through redirect_link, then the seconds.
     */
    public BannerAds(String name, String icon_path, String description, String bg_color, String button_color, String button_text, String button_text_color, String redirect_link, int display_time_sec) {
        this.name = name;
        this.icon_path = icon_path;
        this.description = description;
        this.bg_color = bg_color;
        this.button_color = button_color;
        this.button_text = button_text;
        this.button_text_color = button_text_color;
        this.redirect_link = redirect_link;
        this.display_time_sec = display_time_sec;
    }

    public String getButton_color() {
        return button_color;
    }

    public void setButton_color(String button_color) {
        this.button_color = button_color;
    }

    public int getDisplay_time_sec() {
        return display_time_sec;
    }

    public void setDisplay_time_sec(int display_time_sec) {
        this.display_time_sec = display_time_sec;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public String getButton_text_color() {
        return button_text_color;
    }

    public void setButton_text_color(String button_text_color) {
        this.button_text_color = button_text_color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getRedirect_link() {
        return redirect_link;
    }

    public void setRedirect_link(String redirect_link) {
        this.redirect_link = redirect_link;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string prefixed FakeBannerAds that ends in a newline, so
        // concatenated ads print one per line; button_color is not included.
        return "FakeBannerAds{" +
                "name='" + name + '\'' +
                ", icon_path='" + icon_path + '\'' +
                ", description='" + description + '\'' +
                ", bg_color='" + bg_color + '\'' +
                ", button_text='" + button_text + '\'' +
                ", button_text_color='" + button_text_color + '\'' +
                ", redirect_link='" + redirect_link + '\'' +
                ", display_time_sec=" + display_time_sec +
                '}'+"\n";
    }
}
