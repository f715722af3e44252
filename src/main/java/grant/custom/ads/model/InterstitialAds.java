/*
 * Holds one full-screen ad's text, colours, icon path, link, display time and whether it can be
 * dismissed, which AdsLoader.getInterstitialAds fills from each JSON entry. Values are stored
 * exactly as given, with no parsing or checks, and every field can be changed later through its
 * setter.
 */
package grant.custom.ads.model;

public class InterstitialAds {

    /**
     * Package-private, so other classes in the model package can bypass the setters.
     */
    String name;
    String icon_path;
    String description;
    String description_text_color;
    String button_text;
    String bg_color;
    String redirect_link;
    /**
     * Whole seconds from the JSON; zero or negative values are stored unchanged.
     */
    int display_time_sec;
    /**
     * Read through isCancelable rather than a get-prefixed getter; it comes from the JSON
     * cancelable key via getBoolean.
     */
    boolean cancelable;

    /**
     * Argument order differs from BannerAds: description_text_color comes before button_text, and
     * bg_color comes after it. Because these are all Strings, a swapped call still compiles;
     * AdsLoader matches this order.
     */
    public InterstitialAds(String name, String icon_path, String description, String description_text_color,String button_text, String bg_color, String redirect_link, int display_time_sec, boolean cancelable) {
        this.name = name;
        this.icon_path = icon_path;
        this.description = description;
        this.description_text_color = description_text_color;
        this.button_text = button_text;
        this.bg_color = bg_color;
        this.redirect_link = redirect_link;
        this.display_time_sec = display_time_sec;
        this.cancelable = cancelable;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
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



    public String getDescription_text_color() {
        return description_text_color;
    }

    public void setDescription_text_color(String description_text_color) {
        this.description_text_color = description_text_color;
    }

    public String getRedirect_link() {
        return redirect_link;
    }

    public void setRedirect_link(String redirect_link) {
        this.redirect_link = redirect_link;
    }

    public int getDisplay_time_sec() {
        return display_time_sec;
    }

    public void setDisplay_time_sec(int display_time_sec) {
        this.display_time_sec = display_time_sec;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public String toString() {
        // Debug string prefixed FakeInterstitialAds; button_text is left out and, unlike
        // BannerAds.toString, no trailing newline is added.
        return "FakeInterstitialAds{" +
                "name='" + name + '\'' +
                ", icon_path='" + icon_path + '\'' +
                ", description='" + description + '\'' +
                ", bg_color='" + bg_color + '\'' +
                ", description_text_color='" + description_text_color + '\'' +
                ", redirect_link='" + redirect_link + '\'' +
                ", display_time_sec=" + display_time_sec +
                ", cancelable=" + cancelable +
                '}';
    }
}
