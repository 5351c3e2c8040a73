package com.valvolix.fire.photo.text.sticker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valvolix.fire.photo.text.sticker.Class.BackgroundImage;
import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_DownloadBackgroundActivity;
import com.valvolix.fire.photo.text.sticker.R;

import java.io.File;
import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter {
    ArrayList<BackgroundImage> items = new ArrayList<>();
    LayoutInflater inflater;
    Activity activity;
    String categoryName;

    public SubCategoryAdapter(Activity activity, ArrayList<BackgroundImage> items, String categoryName) {
        this.items = items;
        this.activity = activity;
        this.categoryName = categoryName;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSubCategory((SubCategoryHolder) holder, position);
    }

    /**
     * The thumbnail URL feeds the preview, while the full image URL feeds both the file-name check
     * and the click.
     */
    public void bindSubCategory(SubCategoryHolder holder, final int position) {
        Picasso.with(activity).load(items.get(position).getThumbUrl()).into(holder.thumbnailView);
        // For category "Nature" this is "<storage root>/Background/Nature/".
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Background" + "/" + categoryName + "/");

        // A missing folder or file sets the not-downloaded icon, so a reused row loses the last
        // row's icon.
        if (folder.exists()) {
            // Takes the text after the last '/', so ".../bg/sunset.jpg" gives "sunset.jpg"; a URL
            // with no '/' is used whole.
            final String imageName = items.get(position).getImageUrl().substring(items.get(position).getImageUrl().lastIndexOf('/') + 1);
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Background" + "/" + categoryName + "/" + imageName);
            if (file.exists()) {
                holder.downloadButton.setImageResource(R.drawable.ic_downloaded);
            } else {
                holder.downloadButton.setImageResource(R.drawable.ic_not_download);
            }
        } else {
            holder.downloadButton.setImageResource(R.drawable.ic_not_download);
        }


        // The listener captures the bound position, and the extras carry the full-size URL under
        // "image" and the category under "name".
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(activity, FirePhotoTextSticker_DownloadBackgroundActivity.class);
                i.putExtra("image", items.get(position).getImageUrl());
                i.putExtra("name", categoryName);
                activity.startActivity(i);
            }
        });
    }

    /**
     * viewType is ignored; this reuses DownloadAdapter's row layout and view ids.
     */
    public SubCategoryHolder inflateHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.firephototextsticker_palldium_adapter_sub_category, parent, false);
        return new SubCategoryHolder(v);
    }

    public class SubCategoryHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;
        ImageView downloadButton;

        public SubCategoryHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.sub_category_img);
            downloadButton = (ImageView) itemView.findViewById(R.id.btn_download);
        }
    }
}
