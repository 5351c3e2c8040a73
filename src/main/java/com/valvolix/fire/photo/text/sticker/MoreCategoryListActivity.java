/*
 * Shows a grid of one category's background images, which arrive through intent extras: "Seemore"
 * holds the list and "categoryName" the title. Tapping an image opens
 * FirePhotoTextSticker_DownloadBackgroundActivity with that image's URL and the category name.
 * Pull-to-refresh only redraws the grid from the same list and shows the spinner for about a
 * second.
 */
package com.valvolix.fire.photo.text.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolix.fire.photo.text.sticker.Class.BackgroundImage;
import com.valvolix.fire.photo.text.sticker.adapter.MoreCategoryAdapter;

import java.util.ArrayList;

public class MoreCategoryListActivity extends AppCompatActivity {

    LinearLayout backButton;
    TextView toolbarTitle;
    GridView gridView;
    SwipeRefreshLayout swipeRefresh;

    private void bindViews()
    {
        gridView = (GridView) findViewById(R.id.more_grid);
        backButton = (LinearLayout)findViewById(R.id.btn_back);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_txt);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refersh);
    }

    @Override public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palldium_activity_more_category_list);
        bindViews();
        final ArrayList<BackgroundImage> images;
        Bundle extras = getIntent().getExtras();
        // Requires the starting intent to carry extras; with none, getExtras gives null and this
        // line throws.
        images = (ArrayList<BackgroundImage>)extras.getSerializable("Seemore");
        // String.valueOf turns a missing "categoryName" into the text "null", which would then
        // become the title.
        final String categoryName =  String.valueOf(extras.getSerializable("categoryName"));
        toolbarTitle.setText(categoryName);
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final MoreCategoryAdapter adapter = new MoreCategoryAdapter(getApplicationContext(), images, categoryName);
        gridView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // notifyDataSetChanged redraws from the unchanged list. The Handler, created on
                // the UI thread, hides the spinner 1000 ms later whatever happened.
                swipeRefresh.setRefreshing(true);
                adapter.notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent seemoreIntent = new Intent(MoreCategoryListActivity.this, FirePhotoTextSticker_DownloadBackgroundActivity.class);
                // position indexes the same images list the adapter was given, so the tapped cell
                // and the URL line up.
                seemoreIntent.putExtra("image", images.get(position).getImageUrl());
                seemoreIntent.putExtra("name", categoryName);
                startActivity(seemoreIntent);
            }
        });
    }
}
