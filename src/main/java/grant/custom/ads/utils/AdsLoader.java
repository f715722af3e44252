/*
 * Reads ad definitions bundled in the app's assets and turns them into model objects. Each public
 * getter loads one asset file as text through loadJSONFromAsset, parses it as a JSON array, and
 * builds one BannerAds or InterstitialAds per element by reading every expected key. Errors are
 * printed, not thrown, and the caller gets whatever list was built up to that point, possibly
 * empty. No state is kept between calls, so each call rereads and reparses the file.
 */
package grant.custom.ads.utils;

import android.content.Context;

import grant.custom.ads.model.BannerAds;
import grant.custom.ads.model.InterstitialAds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsLoader {
    /**
     * Asset names are relative to the assets root. They are non-final instance fields, so code in
     * this package can point a loader at other files before calling a getter.
     */
    String BANNER_ADS_JSON="banner_ads.json";
    String INTERSTITIAL_ADS_JSON="interstitial_ads.json";

    // Returns the asset's content as a UTF-8 string, or null if it can't be read.
    private String loadJSONFromAsset(Context context,String path) {

        String json = null;

        try {
            InputStream is = context.getAssets().open(path);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    public ArrayList<BannerAds> getBannerAds(Context context){
        ArrayList<BannerAds> bannerAdsList = new ArrayList<>();
        try {

            // Any caught exception ends the loop. One bad entry, such as one with a missing key or
            // a non-numeric display_time_sec, therefore drops itself and every entry after it,
            // while earlier entries are kept.
            JSONArray jsonArray = new JSONArray(loadJSONFromAsset(context,BANNER_ADS_JSON));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String icon_path = jsonObject.getString("icon_path");
                String description = jsonObject.getString("description");
                String bg_color = jsonObject.getString("bg_color");
                String button_color = jsonObject.getString("button_color");
                String button_text = jsonObject.getString("button_text");
                String button_text_color = jsonObject.getString("button_text_color");
                String redirect_link = jsonObject.getString("redirect_link");
                int display_time_sec = jsonObject.getInt("display_time_sec");

                bannerAdsList.add(new BannerAds(name,icon_path,description,bg_color,button_color,button_text,button_text_color,redirect_link,display_time_sec));
            }
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        // The returned list is never null, but an empty list can mean either an empty array or a
        // missing or broken file.
        return bannerAdsList;
    }

    public ArrayList<InterstitialAds> getInterstitialAds(Context context){
        ArrayList<InterstitialAds> interstitialAdsList = new ArrayList<>();
        try {

            // Same flow as getBannerAds; here cancelable must also be present and boolean, or
            // parsing stops at that entry.
            JSONArray jsonArray = new JSONArray(loadJSONFromAsset(context,INTERSTITIAL_ADS_JSON));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String icon_path = jsonObject.getString("icon_path");
                String description = jsonObject.getString("description");
                String description_text_color = jsonObject.getString("description_text_color");
                String button_text = jsonObject.getString("button_text");
                String bg_color = jsonObject.getString("bg_color");
                String redirect_link = jsonObject.getString("redirect_link");
                int display_time_sec = jsonObject.getInt("display_time_sec");
                boolean cancelable = jsonObject.getBoolean("cancelable");
                interstitialAdsList.add(new InterstitialAds(name,icon_path,description,description_text_color,button_text,bg_color,redirect_link,display_time_sec,cancelable));
            }
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return interstitialAdsList;
    }
}
