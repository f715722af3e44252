/*
 * Shows a rotating banner ad inside a host LinearLayout and can open the full-screen ad screen.
 * The constructor loads the banner list through AdsLoader and drops an entry whose redirect link
 * contains the app's own package name. showBannerAds clears the layout and picks a random entry,
 * then setUpBanner inflates, styles and adds its view and starts an AdsTimer whose callback calls
 * showBannerAds again, so rotation runs as a loop between these two methods. banner_timer is
 * shared state: each new banner stops the previous timer first, and pause, resume and
 * destroyResources forward to it and then report to the optional listener.
 */
package grant.custom.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import grant.custom.ads.model.BannerAds;
import grant.custom.ads.utils.AdsLoader;
import grant.custom.ads.utils.AdsTimer;
import grant.custom.ads.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Random;

public class AdsManager {

    Activity context = null;
    LinearLayout adLayout = null;
    ArrayList<BannerAds> banner_ads_list = new ArrayList<>();

    public static String IMAGE_ASSET_PATH = "file:///android_asset/ads/";

    AdsTimer banner_timer;
    OnAdChangedListener onAdChangedListener;

    public AdsManager(Activity context, LinearLayout adLayout) {
        this.context = context;
        this.adLayout = adLayout;
        this.banner_ads_list = new AdsLoader().getBannerAds(context);

        //find own package and remove
        int own_package_index=-1;
        // Only the last matching index is kept, so at most one entry is removed.
        for(int i=0;i<this.banner_ads_list.size();i++)
        {
            // contains is a substring match, so a store link that carries the package name
            // anywhere in it counts as the app's own entry.
            if(this.banner_ads_list.get(i).getRedirect_link().contains(context.getPackageName()))
                own_package_index =i;
        }

        //remove own package
        if(own_package_index>=0)
            this.banner_ads_list.remove(own_package_index);
    }

    public void setOnAdChangedListener(OnAdChangedListener onAdChangedListener) {
        this.onAdChangedListener = onAdChangedListener;
    }

    public void showBannerAds() {
        if(this.adLayout!=null)
        {
            // Clearing first keeps a single banner in the layout; without it each rotation would
            // stack another view.
            this.adLayout.removeAllViews();

            // On an empty list this is null, setUpBanner returns at once, the cleared layout stays
            // empty and no timer is started, so rotation stops.
            BannerAds banner = selectBannerAd();

            setUpBanner(banner);
        }
    }
    public void showInterstitialAds()
    {
        Intent i = new Intent(this.context, FullScreenAdsActivity.class);
        this.context.startActivity(i);
    }

    //picks a random ad from the list
    private BannerAds selectBannerAd() {
        if(this.banner_ads_list==null)
            return null;

        if(this.banner_ads_list.size()<1)
            return null;

        int ads_count = this.banner_ads_list.size();

        // nextInt(n) returns 0 to n-1, so with 3 ads the index is 0, 1 or 2.
        int index = new Random().nextInt(ads_count);
        if (index < this.banner_ads_list.size())
        {
            return this.banner_ads_list.get(index);
        }

        return null;
    }

    void setUpBanner(BannerAds ads) {
        if(ads==null)
            return;

        // Inflating with attachToRoot false applies adLayout's layout params but leaves adding the
        // view to addView further down.
        View bannerView = LayoutInflater.from(context).inflate(R.layout.banner_layout, this.adLayout, false);

        Button ads_button = (Button) bannerView.findViewById(R.id.ads_button);
        TextView ads_name = (TextView) bannerView.findViewById(R.id.ads_name);
        TextView ads_description = (TextView) bannerView.findViewById(R.id.ads_description);
        ImageView ads_icon = (ImageView) bannerView.findViewById(R.id.ads_icon);

        ads_button.setText(ads.getButton_text());
        ads_name.setText(ads.getName());
        ads_description.setText(ads.getDescription());

        if(!ads.getIcon_path().isEmpty())
            Glide.with(context.getApplicationContext()).load(IMAGE_ASSET_PATH + ads.getIcon_path()).into(ads_icon);


        int bg_color = ColorUtils.hexToColor(ads.getBg_color());
        // An empty colour means "no colour set", so the default look is kept and the text colour
        // is left alone.
        if(!ads.getBg_color().isEmpty())
        {
            bannerView.setBackgroundColor(bg_color);
            // Text colour is picked for contrast with the banner background: white on a dark
            // colour, black on a light one.
            if(ColorUtils.isDark(bg_color))
            {
                ads_name.setTextColor(Color.WHITE);
                ads_description.setTextColor(Color.WHITE);
            }
            else
            {
                ads_name.setTextColor(Color.BLACK);
                ads_description.setTextColor(Color.BLACK);
            }
        }

        if(!ads.getButton_color().isEmpty())
        {
            int button_bg_color = ColorUtils.hexToColor(ads.getButton_color());

            GradientDrawable gradientDrawable = new GradientDrawable();
            // GradientDrawable takes the radius in pixels, so the rounding looks smaller on denser
            // screens.
            gradientDrawable.setCornerRadius(38);
            gradientDrawable.setColor(button_bg_color);

            ads_button.setBackground(gradientDrawable);
        }

        if(!ads.getButton_text_color().isEmpty())
        {
            int button_text_color = ColorUtils.hexToColor(ads.getButton_text_color());
            ads_button.setTextColor(button_text_color);
        }


        // The button and the whole banner open the same link; a failing launch only prints a stack
        // trace.
        ads_button.setOnClickListener(c -> {
            try
            {
                if(ads.getRedirect_link()!=null)
                    launchLink(ads.getRedirect_link());
            }
            catch (Exception err)
            {
                err.printStackTrace();
            }
        });

        bannerView.setOnClickListener(l->{
            try
            {
                if(ads.getRedirect_link()!=null)
                    launchLink(ads.getRedirect_link());
            }
            catch (Exception err)
            {
                err.printStackTrace();
            }
        });


        this.adLayout.addView(bannerView);
        // Visibility is set after the view is added, so a layout hidden beforehand appears only
        // once a banner exists.
        this.adLayout.setVisibility(View.VISIBLE);

        // Multiplying by 1000L makes the product a long, so a display time of 30 seconds gives
        // 30000 ms.
        long time_to_wait_ms = ads.getDisplay_time_sec() * 1000L;

        // Stopping the old timer first keeps one rotation timer running; otherwise each rotation
        // would start another.
        if(this.banner_timer !=null)
            this.banner_timer.stopAdsTimer();

        //set timer for the ads to change
        this.banner_timer = new AdsTimer(this.context, time_to_wait_ms, new AdsTimer.TimerFinished() {
            @Override
            public void Finished()
            {
                //only rotate when there are at least 2 ads
                if(banner_ads_list==null)
                    return;

                // With a single ad, rotating would only redraw the same banner, so the timer ends
                // and the current banner stays.
                if(banner_ads_list.size()<2)
                    return;

                showBannerAds();
            }
        });

        this.banner_timer.startTimer();

        // The listener hears about every banner shown, including each rotation.
        if(this.onAdChangedListener!=null)
            this.onAdChangedListener.onBannerAdLoaded();

    }

    /**
     * Opens the link with an ACTION_VIEW intent; if no app can handle it, the exception is printed
     * and nothing else happens.
     */
    void launchLink(String link) {
        if(link==null)
            return;

        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)); context.startActivity(browserIntent);
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }


    //lifecycle methods
    public void pause()
    {
        // Pausing the timer keeps the banner from rotating while the host is in the background.
        if(this.banner_timer !=null)
            this.banner_timer.pauseAdsTimer();

        if(this.onAdChangedListener!=null)
            this.onAdChangedListener.onBannerAdPaused();
    }

    public void resume()
    {
        if(this.banner_timer !=null)
            this.banner_timer.resumeAdsTimer();

        if(this.onAdChangedListener!=null)
            this.onAdChangedListener.onBannerAdResumed();
    }

    public void destroyResources()
    {
        // Stopping the timer ends the rotation loop, since only its callback calls showBannerAds
        // again.
        if(this.banner_timer !=null)
            this.banner_timer.stopAdsTimer();

        if(this.onAdChangedListener!=null)
            this.onAdChangedListener.onBannerAdDestroyed();
    }

    /**
     * Lifecycle callbacks for the host; every call site checks for a null listener, so setting one
     * is optional.
     */
    public interface OnAdChangedListener
    {
        void onBannerAdLoaded();
        void onBannerAdResumed();
        void onBannerAdPaused();
        void onBannerAdDestroyed();
    }

}
