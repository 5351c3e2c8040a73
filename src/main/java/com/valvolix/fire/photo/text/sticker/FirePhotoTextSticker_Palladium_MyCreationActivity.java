/*
 * Lists the entries saved in the app's folder on external storage and shows them in a one-column
 * grid, or shows an empty-state layout when there are none. onCreate binds the views first,
 * because every later step uses those fields. It then sets up a banner ad if that is allowed,
 * reads the folder names into fileNames, and picks a branch on how many names it found. The back
 * key, the back button and the empty-state "create new" text all just finish this activity.
 */
package com.valvolix.fire.photo.text.sticker;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valvolix.fire.photo.text.sticker.adapter.CreationAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dorvonia.AdConfig;
import dorvonia.PromoManager;

public class FirePhotoTextSticker_Palladium_MyCreationActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate from the folder listing. Its size picks between the grid and the
     * empty state, and it is handed to CreationAdapter together with the folder path.
     */
    final ArrayList<String> fileNames=new ArrayList<>();
    RecyclerView recyclerView;

    private TextView toolbarTitle, createNewText;
    private LinearLayout backButton,noImageLayout;
    /**
     * Stays null unless ads are enabled and the network check passes, and loadBannerAd is only
     * called after it has been built.
     */
    AdRequest adRequest = null;

    /**
     * Makes the adView container visible and adds a smart-banner AdView to it. The unit id is the
     * test one when AdConfig.debugFlag is set and the real one otherwise, and the ad is loaded
     * with adRequest. Any exception is printed, and the screen carries on without a banner.
     */
    public void loadBannerAd()
    {
        try
        {
            RelativeLayout adContainerView = (RelativeLayout)findViewById(R.id.adView);/* dynamically created banner add in code start*/
            adContainerView.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AdConfig.debugFlag?AdConfig.testBannerId:AdConfig.admobBannerUnitId);
            adContainerView.addView(adView);
            adView.loadAd(adRequest);/* dynamically created banner add in code end*/
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Must run after setContentView, since findViewById searches the layout that has just been
     * inflated.
     */
    public void bindViews()
    {
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        createNewText= (TextView)findViewById(R.id.txtcreatenew);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_txt);
        noImageLayout= (LinearLayout)findViewById(R.id.noimage);
    }
    /**
     * Closes this screen, returning to whichever activity opened it.
     */
    @Override public void onBackPressed()
    {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palladium_activity_my_creation);
        bindViews();
        toolbarTitle.setText("Creation");
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));
        // Both PromoManager.adsEnabled and the network check must pass; otherwise no ad code runs
        // at all.
        if(PromoManager.adsEnabled && PromoManager.isNetworkAvailable(FirePhotoTextSticker_Palladium_MyCreationActivity.this))
        {
            MobileAds.initialize(FirePhotoTextSticker_Palladium_MyCreationActivity.this, AdConfig.admobAppId);// Admob initialized with AppId
            try {
                adRequest = new AdRequest.Builder().build();
            } catch (Exception e) {
            }
            loadBannerAd();
        }

        // The folder sits under the external storage root and is named from the app_name string,
        // e.g. root "/storage/emulated/0" with name "<app_name>" gives
        // "/storage/emulated/0/<app_name>".
        File folder=new File(Environment.getExternalStorageDirectory().toString()+"/"+getString(R.string.app_name));

        List<Integer> imagesList=new ArrayList<Integer>();
        // the folder does not exist until the first image is saved
        String[] savedFiles = folder.list();
        // folder.list() returns null both when the folder is missing and when it cannot be read.
        // Both cases fall through to the empty-state layout.
        if (savedFiles != null) {
            // File.list returns the name of every entry, files and subfolders alike, in no
            // guaranteed order, and the grid keeps that order.
            for (String s: savedFiles){
                fileNames.add(s);
            }
        }

        for(int i=0;i<20;i++)
        {
            imagesList.add(i);
        }
        // Zero names covers both a missing or unreadable folder and an empty one.
        if(fileNames.size()==0)
        {
            noImageLayout.setVisibility(View.VISIBLE);
            // Finishing here sends the user back to the screen that opened this one so they can
            // create an image.
            createNewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        else {
            // The adapter gets the bare names plus the absolute folder path, not full file paths.
            CreationAdapter creationAdapter=new CreationAdapter(this,fileNames,  folder.getAbsolutePath());
            // A span count of 1 puts one item per row, so the grid behaves like a vertical list.
            GridLayoutManager layoutManager = new GridLayoutManager(this,1);
            recyclerView.setAdapter(creationAdapter);
            recyclerView.setLayoutManager(layoutManager);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
