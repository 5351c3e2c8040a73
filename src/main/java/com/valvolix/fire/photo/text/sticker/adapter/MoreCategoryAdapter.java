/*
 * Backs an AdapterView of one category's thumbnails for the full-list screen. It inflates a new
 * view on each call and marks whether the image already exists under Background/<category>/ on
 * external storage. Picasso loads each thumbnail asynchronously. getItem returns null and
 * getItemId returns 0, so callers can rely only on the position.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valvolix.fire.photo.text.sticker.Class.BackgroundImage;
import com.valvolix.fire.photo.text.sticker.R;

import java.io.File;
import java.util.ArrayList;

public class MoreCategoryAdapter extends BaseAdapter {

    ArrayList<BackgroundImage> items;
    Context context;
    LayoutInflater inflater;
    String categoryName;

    public MoreCategoryAdapter(Context context, ArrayList<BackgroundImage> items, String categoryName) {
        this.context = context;
        this.items = items;
        this.categoryName = categoryName;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; item data is read from items directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The convertView argument is ignored and a new view is inflated each time, so no icon
        // carries over from another row. With a null parent, the layout params of the XML root are
        // not applied.
        View v = inflater.inflate(R.layout.firephototextsticker_palldium_more_category_list, null);
        ImageView thumbnailView = (ImageView) v.findViewById(R.id.sub_category_img);
        ImageView downloadButton = (ImageView) v.findViewById(R.id.btn_download);

        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Background" + "/" + categoryName + "/");

        // When the folder exists but the file does not, no icon is set here and the view keeps
        // whatever source the layout defines.
        if (folder.exists()) {
            // Takes the text after the last '/' of the full image URL, the same name the download
            // code saves under.
            final String imageName = items.get(position).getImageUrl().substring(items.get(position).getImageUrl().lastIndexOf('/') + 1);
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Background" + "/" + categoryName + "/" + imageName);
            if (file.exists()) {
                downloadButton.setImageResource(R.drawable.ic_downloaded);
            }
        } else {
            downloadButton.setImageResource(R.drawable.ic_not_download);
        }

        Picasso.with(context).load(items.get(position).getThumbUrl()).into(thumbnailView);


        return v;
    }
}
