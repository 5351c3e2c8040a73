/*
 * Launch screen: it shows a grid of promoted apps from PromoManager.specialApps and buttons for
 * start, my creations, share, store and settings. Start and My Creation first set nextIntent and
 * then call showAdThenNavigate. That method shows a loaded interstitial and navigates once the ad
 * is closed, or otherwise navigates at once. The interstitial is cached in
 * AdConfig.adMobInterstitial so a later instance of this screen can reuse it, and the cache is
 * cleared once it has been shown. The back key opens the exit screen and finishes this one.
 */
package com.valvolix.fire.photo.text.sticker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.valvolix.fire.photo.text.sticker.Class.OnlineSticker;

import java.util.ArrayList;

import dorvonia.AdConfig;
import dorvonia.AppInfo;
import dorvonia.FirePhotoTextSticker_Palladium_ExitActivity;
import dorvonia.PromoManager;
import screen.transition.anim.TransitionAnimator;

public class FirePhotoTextSticker_Palladium_StartActivity extends AppCompatActivity {

    /**
     * Starts as the unloaded instance made in onCreate and may be swapped for the cached or newly
     * loaded one by loadInterstitialAd.
     */
    InterstitialAd interstitialAd;
    /**
     * The destination screen; a button handler sets it before showAdThenNavigate, and navigate
     * reads it.
     */
    Intent nextIntent;
    ViewPager viewPager;
    PromoAppGridAdapter gridAdapter;
    public static ArrayList<OnlineSticker> items=new ArrayList<>();
    Button startButton,shareButton,myCreationButton;
    ImageView storeButton,settingButton;
    private GridView gridView;
    AdRequest adRequest = null;

    public void bindViews()
    {
        viewPager=(ViewPager)findViewById(R.id.viewPage);
        myCreationButton = (Button)findViewById(R.id.btn_my_creation);
        startButton = (Button) findViewById(R.id.bnt_start);
        shareButton = (Button) findViewById(R.id.btn_share);
        storeButton = (ImageView) findViewById(R.id.btn_store);
        settingButton = (ImageView)findViewById(R.id.btn_setting);
    }
    /**
     * Does nothing unless adRequest was built in onCreate. It reuses AdConfig.adMobInterstitial if
     * one is cached. Otherwise it creates one with the test or real unit id (chosen by
     * AdConfig.debugFlag), starts loading it and caches it. A cached instance is not reloaded
     * here; it is used in whatever state it has reached.
     */
    public void loadInterstitialAd()
    {
        try
        {
            if(adRequest != null) {
                interstitialAd=AdConfig.adMobInterstitial;
                if (interstitialAd==null) {
                    interstitialAd = new InterstitialAd(this);// Instantiation of AdMob InterstitialAd class
                    interstitialAd.setAdUnitId(AdConfig.debugFlag?AdConfig.testInterstitialId:AdConfig.admobFullUnitId);
                    interstitialAd.loadAd(adRequest);
                    AdConfig.adMobInterstitial = interstitialAd;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * If the ad has finished loading, it is shown and navigation waits for onAdClosed; in every
     * other case navigate runs immediately.
     */
    public void showAdThenNavigate()
    {
        try
        {
            // The null check comes after isLoaded() is called, so a null interstitialAd throws first.
            // The catch below then swallows it and no navigation happens.
            if(interstitialAd.isLoaded() && interstitialAd != null)
            {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override public void onAdClosed()
                    {
                        navigate();
                    }
                });
                // Clearing the shared cache makes the next loadInterstitialAd call create and load
                // a new instance instead of reusing one that has already been shown.
                AdConfig.adMobInterstitial=null;
            }  else {
                navigate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Reached either directly from showAdThenNavigate or from the ad listener after the
     * interstitial closes.
     */
    public void navigate()
    {
        startActivity(nextIntent);
    }

    @Override
    public void onBackPressed()
    {
        // Opens the exit screen and removes this one from the back stack.
        startActivity(new Intent(FirePhotoTextSticker_Palladium_StartActivity.this, FirePhotoTextSticker_Palladium_ExitActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palladium_activity_start);
        bindViews();
        // Hides the status bar so the start screen uses the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridAdapter = new PromoAppGridAdapter(this);
        gridView.setAdapter(gridAdapter);
        // The same animation object is started on all three buttons, so they animate together.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
        startButton.startAnimation(animation);
        shareButton.startAnimation(animation);
        myCreationButton.startAnimation(animation);
        try
        {
            // This fresh instance is replaced by the cached or newly loaded one in
            // loadInterstitialAd when ads are enabled. Otherwise this unloaded instance stays, and
            // isLoaded() on it decides between showing the ad and navigating directly.
            interstitialAd= new InterstitialAd(this);// Instantiation of Interstitial AdMob
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // adRequest becomes non-null only inside this branch, and that is the condition
        // loadInterstitialAd checks before it does anything.
        if(PromoManager.adsEnabled && PromoManager.isNetworkAvailable(FirePhotoTextSticker_Palladium_StartActivity.this))
        {
            MobileAds.initialize(FirePhotoTextSticker_Palladium_StartActivity.this, AdConfig.admobAppId);// Admob initialized with AppId
            try {
                adRequest = new AdRequest.Builder().build();
            } catch (Exception e) {
            }
            loadInterstitialAd();
        }
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(FirePhotoTextSticker_Palladium_StartActivity.this, FirePhotoTextSticker_Palladium_Setting_Activity.class);
                startActivity(intent);
            }
        });

        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FirePhotoTextSticker_Palladium_StartActivity.this,FirePhotoTextSticker_Palladium_StoreActivity.class);
                startActivity(intent);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextIntent has to be set before showAdThenNavigate, because navigate starts
                // whatever it currently holds.
                nextIntent=new Intent(FirePhotoTextSticker_Palladium_StartActivity.this, FirePhotoTextSticker_Palladium_MainActivity.class);
                showAdThenNavigate();
                // The fade is applied right after the call; when the ad is shown instead, the
                // actual screen change happens later, on close.
                TransitionAnimator.animate(FirePhotoTextSticker_Palladium_StartActivity.this, "fadein-to-fadeout");
            }
        });
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent=new Intent(FirePhotoTextSticker_Palladium_StartActivity.this,FirePhotoTextSticker_Palladium_MyCreationActivity.class);
                showAdThenNavigate();
                TransitionAnimator.animate(FirePhotoTextSticker_Palladium_StartActivity.this, "fadein-to-fadeout");
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent=new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text has the form "<app_share_text> : <app_name> ( <store link for
                // this package> )".
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.app_share_text)+" : "+getResources().getString(R.string.app_name)+" ( https://play.google.com/store/apps/details?id="+getPackageName()+" )");
                startActivity(Intent.createChooser(sharingIntent,"Share link!"));
                TransitionAnimator.animate(FirePhotoTextSticker_Palladium_StartActivity.this, "fadein-to-fadeout");
            }
        });
    }

    /**
     * Inner, non-static class, so startActivity in the cell click handler runs on the enclosing
     * activity. It has one cell per entry in PromoManager.specialApps, and a new cell is inflated
     * on every getView call; convertView is not reused.
     */
    public class PromoAppGridAdapter extends BaseAdapter {

        private Context context;

        public PromoAppGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return PromoManager.specialApps.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is offered; each cell's own click listener handles taps
            // instead of the GridView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AppInfo info = PromoManager.specialApps.get(position);
            View rowView = inflater.inflate(R.layout.firephototextsticker_palladium_helper_adaper_gridview, null);
            TextView txtTitle = (TextView)rowView.findViewById(R.id.txt_title);
            ImageView imgView = (ImageView) rowView.findViewById(R.id.iv);
            // The tag carries the app's package name, and the click listener reads it back from
            // the clicked view.
            rowView.setTag(info.getPackageName());
            rowView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The market scheme asks a store app to open the details page; any
                        // exception, for example when no app handles it, is caught and the click
                        // does nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+v.getTag()));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.getStackTrace();
                    }
                }
            });
            txtTitle.setText(info.getTitle());
            // Picasso fetches the icon from its URL and puts it into the ImageView when it
            // arrives.
            Picasso.with(context).load(info.getIconUrl()).into(imgView);
            return rowView;
        }
    }
}
