/*
 * Full-screen activity that shows one randomly chosen interstitial ad loaded through AdsLoader.
 * onCreate makes the window full-screen, binds the views, loads the list and picks an ad,
 * finishing at once if there is none; setUpInterstitial fills in texts, image and colours and
 * decides how the ad can be left. The cancelable flag is shared by the cancel icon, the back
 * button and the timer: a cancelable ad shows the cancel icon at once, otherwise an AdsTimer runs
 * with the time_left view and sets the flag when it finishes. onDestroy stops that timer.
 */
package grant.custom.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import grant.custom.ads.model.InterstitialAds;
import grant.custom.ads.utils.AdsLoader;
import grant.custom.ads.utils.AdsTimer;
import grant.custom.ads.utils.ColorUtils;
import grant.custom.ads.utils.Constants;

import java.util.ArrayList;
import java.util.Random;

public class FullScreenAdsActivity extends AppCompatActivity {
    ArrayList<InterstitialAds> interstitial_ads_list = new ArrayList<>();

    RelativeLayout button_open_ads;
    TextView button_open_ads_text;
    ImageView button_open_ads_icon;
    TextView ads_description;
    TextView ads_name;
    ImageView cancel_ads;
    ImageView ads_image;

    RelativeLayout ads_container;

    AdsTimer interstitial_ads_timer;

    Activity activity;
    TextView time_left;

    boolean cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_interstitial_ads);

        // The theme may still supply an action bar, which is hidden so the ad fills the screen.
        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();

        activity = this;

        time_left = findViewById(R.id.time_left);

        ads_description = findViewById(R.id.ads_description);
        ads_name = findViewById(R.id.ads_name);
        cancel_ads = findViewById(R.id.cancel_ads);
        ads_image = findViewById(R.id.ads_image);
        button_open_ads = findViewById(R.id.button_open_ads);
        button_open_ads_text = findViewById(R.id.button_open_ads_text);
        button_open_ads_icon = findViewById(R.id.button_open_ads_icon);
        ads_container = findViewById(R.id.parent_layout);

        // A failed load leaves the list empty; selectInterstitialAd then returns null and the
        // screen closes.
        try
        {
            this.interstitial_ads_list = new AdsLoader().getInterstitialAds(activity);
        }
        catch (Exception err)
        {

        }

        // If no ad is chosen the screen would stay blank with no way out, so it finishes at once;
        // the cancel button is only shown and wired by setUpInterstitial.
        InterstitialAds ads = selectInterstitialAd();
        // finish does not return early, so the next call still runs and returns at once for a null
        // ad.
        if(ads==null)
            finish();
        setUpInterstitial(ads);


    }

    private void setUpInterstitial(InterstitialAds ads) {
        if(ads==null)
            return;

        ads_description.setText(ads.getDescription());
        button_open_ads_text.setText(ads.getButton_text());
        ads_name.setText(ads.getName());

        if(!ads.getIcon_path().isEmpty())
        {
            try {
                // The image is made square with the screen width, so a 1080-pixel-wide screen
                // gives a 1080 by 1080 image.
                int width = getScreenResolution(activity).x;
                int height = width;

                ads_image.getLayoutParams().width = width;
                ads_image.getLayoutParams().height = height;
            }
            catch (Exception err)
            {
                err.printStackTrace();
            }

            // fitCenter scales the picture to fit inside that square while keeping its aspect
            // ratio.
            Glide.with(activity.getApplicationContext()).load(Constants.IMAGE_ASSET_PATH + ads.getIcon_path()).fitCenter().into(ads_image);
        }


        int bg_color = ColorUtils.hexToColor(ads.getBg_color());
        // An empty colour keeps the layout's own colours for all texts and icons.
        if(!ads.getBg_color().isEmpty())
        {
            ads_container.setBackgroundColor(bg_color);
            if(ColorUtils.isDark(bg_color))
            {
                button_open_ads_text.setTextColor(Color.WHITE);
                ads_description.setTextColor(Color.WHITE);
                ads_name.setTextColor(Color.WHITE);
                time_left.setTextColor(Color.WHITE);
                // With MULTIPLY a white filter leaves the icon's pixels unchanged, while the black
                // filter below turns its opaque pixels black.
                cancel_ads.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                button_open_ads_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                button_open_ads_text.setTextColor(Color.BLACK);
                ads_description.setTextColor(Color.BLACK);
                time_left.setTextColor(Color.BLACK);
                ads_name.setTextColor(Color.BLACK);
                cancel_ads.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                button_open_ads_icon.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            }
        }

        // Stored in a field because the back button and the timer callback read and change it
        // after this method returns.
        cancelable = ads.isCancelable();

        if(cancelable)
        {
            cancel_ads.setVisibility(View.VISIBLE);
            time_left.setVisibility(View.GONE);
        }
        else
        {
            time_left.setVisibility(View.VISIBLE);
            cancel_ads.setVisibility(View.GONE);
        }

        // The listener is set even when the icon is hidden; it becomes usable once the timer makes
        // the icon visible.
        cancel_ads.setOnClickListener(l -> finish());

        button_open_ads.setOnClickListener(l->{
            if(ads.getRedirect_link()!=null)
                launchLink(this, ads.getRedirect_link());
        });


        if(!cancelable)
        {
            // Seconds become milliseconds, so a display time of 5 gives 5000 ms.
            long time_to_wait_ms = ads.getDisplay_time_sec() * 1000L;

            interstitial_ads_timer = new AdsTimer(this.activity, time_to_wait_ms, new AdsTimer.TimerFinished() {
                @Override
                public void Finished()
                {

                    //when this timer finishes make it cancelable
                    cancel_ads.setVisibility(View.VISIBLE);
                    time_left.setVisibility(View.GONE);
                    cancelable = true;
                }
            });

            // time_left is passed to the timer before it starts.
            interstitial_ads_timer.setTextView(time_left);

            interstitial_ads_timer.startTimer();
        }

    }

    public static Point getScreenResolution(Context context) {
        // Reads the size of the default display through the window service.
        Display display = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return size;
    }

    //picks a random ad from the list
    private InterstitialAds selectInterstitialAd() {
        if(this.interstitial_ads_list==null)
            return null;

        if(this.interstitial_ads_list.size()<1)
            return null;

        int ads_count = this.interstitial_ads_list.size();

        // nextInt(n) gives 0 to n-1, so every index is inside the list.
        int index = new Random().nextInt(ads_count);
        if (index < this.interstitial_ads_list.size())
        {
            return this.interstitial_ads_list.get(index);
        }

        return null;
    }


    void launchLink(Activity context, String link) {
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

    @Override
    public void onBackPressed()
    {
        // Back presses are ignored until the ad is cancelable, either from the start or after the
        // timer finishes.
        if(cancelable)
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stopping the timer keeps its callback from touching this activity's views after it is
        // destroyed.
        if(interstitial_ads_timer!=null)
        {
            interstitial_ads_timer.stopAdsTimer();
        }
    }
}
