/*
 * Two-page store screen: a ViewPager holds a sticker page and a background page, switched by two
 * tab buttons. The tab icons stay in step with the pager both ways: a tap goes through onClick,
 * which sets the page and the icons, and a swipe goes through onPageSelected to updateTabIcons. A
 * banner is requested through PromoManager when a network is available. onDestroy destroys and
 * clears the interstitial and banner objects that PromoManager holds statically.
 */
package com.valvolix.fire.photo.text.sticker;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolix.fire.photo.text.sticker.fragment.BackgroundFragment;
import com.valvolix.fire.photo.text.sticker.fragment.StickerFragment;

import dorvonia.PromoManager;

public class FirePhotoTextSticker_Palladium_StoreActivity extends AppCompatActivity implements View.OnClickListener {

    ViewPager pager;
    LinearLayout leftTab,rightTab,backButton;
    private ImageView bgImage, stickerImage;
    TextView toolbarTitle;

    /**
     * Page 0 is stickers and page 1 is backgrounds; the indexes used in updateTabIcons and onClick
     * depend on this order. Titles are left empty.
     */
    private void setupPager(ViewPager pager)
    {
        StorePagerAdapter adapter =new StorePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new StickerFragment(), "");
        adapter.addFragment(new BackgroundFragment(), "");
        pager.setAdapter(adapter);
    }

    /**
     * Position 0 marks the sticker icon selected and the background icon not selected, and
     * position 1 does the reverse; any other position leaves both unchanged.
     */
    private void updateTabIcons(int position)
    {
        switch (position)
        {
            case 0:
                stickerImage.setImageResource(R.drawable.firephototextsticker_palldium_sticker_selected);
                bgImage.setImageResource(R.drawable.firephototextsticker_palldium_bg_not_selected);
                break;
            case 1:
                bgImage.setImageResource(R.drawable.firephototextsticker_palldium_bg_selected);
                stickerImage.setImageResource(R.drawable.firephototextsticker_palldium_sticker_not_selceted);
                break;
            default:
                break;
        }
    }

    /**
     * The activity itself handles both tabs, and onClick tells them apart by view id.
     */
    private void setTabListeners()
    {
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
    }

    private void bindViews()
    {
        pager = (ViewPager)findViewById(R.id.mainPager);
        leftTab = (LinearLayout)findViewById(R.id.Left_Tab);
        rightTab = (LinearLayout)findViewById(R.id.Right_Tab);
        backButton = (LinearLayout)findViewById(R.id.btn_back);
        bgImage = (ImageView)findViewById(R.id.bg_imgview);
        stickerImage = (ImageView)findViewById(R.id.sticker_imgview);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_txt);
    }

    /**
     * When setCurrentItem actually changes the page, ViewPager also calls onPageSelected, so the
     * icons are set a second time to the same values.
     */
    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.Left_Tab:
                pager.setCurrentItem(0);
                stickerImage.setImageResource(R.drawable.firephototextsticker_palldium_sticker_selected);
                bgImage.setImageResource(R.drawable.firephototextsticker_palldium_bg_not_selected);
                break;
            case R.id.Right_Tab:
                pager.setCurrentItem(1);
                bgImage.setImageResource(R.drawable.firephototextsticker_palldium_bg_selected);
                stickerImage.setImageResource(R.drawable.firephototextsticker_palldium_sticker_not_selceted);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palldium_activity_store);
        bindViews();
        // Must follow bindViews, because pager is null until it has been found in the layout.
        setupPager(pager);
        setTabListeners();
        toolbarTitle.setText("Store Market");
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));
        // Only onPageSelected does any work; it keeps the tab icons right when the user swipes
        // instead of tapping.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position) { updateTabIcons(position); }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Without a network no banner is requested, and any exception from the request is ignored.
        if(PromoManager.isNetworkAvailable(this))
        {
            try {
                PromoManager.loadBannerAd(this);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Destroys the ad objects that PromoManager holds in static fields and sets them to null so
     * later null checks see none. This happens before super.onDestroy.
     */
    @Override public void onDestroy() {
        if(PromoManager.interstitialAd != null) {
            PromoManager.interstitialAd.destroy();
            PromoManager.interstitialAd = null;
        }
        if(PromoManager.bannerAd != null) {
            PromoManager.bannerAd.destroy();
            PromoManager.bannerAd = null;
        }
        super.onDestroy();
    }
}
