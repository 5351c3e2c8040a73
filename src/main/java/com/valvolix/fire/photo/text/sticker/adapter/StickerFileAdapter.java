/*
 * Shows image files from one folder in a RecyclerView, decoding each listed file name into a
 * bitmap when its row is bound. The folder path and the last decoded bitmap are static fields, so
 * every instance shares them. Creating a new adapter therefore changes the folder that existing
 * instances read from.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvolix.fire.photo.text.sticker.R;

import java.util.ArrayList;

public class StickerFileAdapter extends RecyclerView.Adapter {
    /**
     * Overwritten on every bind; it holds whichever row was decoded last, across all instances.
     */
    public static Bitmap bitmap;
    /**
     * The constructor writes this static field, so the latest adapter's folder wins for every
     * instance.
     */
    public static String folderPath;
    Context context;
    /**
     * Each entry is joined to the folder with a slash: folder "dir" and entry "a.png" give
     * "dir/a.png".
     */
    public ArrayList files;
    public StickerFileAdapter(Context context, ArrayList files, String folderPath) {
        this.files= files;
        this.context=context;
        this.folderPath=folderPath;
    }

    public int getItemCount() {
        return this.files.size();
    }

    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public void bindImage(ImageViewHolder holder, int position) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // the view then shows no image.
        bitmap = BitmapFactory.decodeFile(folderPath+"/"+files.get(position));
         holder.imageView.setImageBitmap(bitmap);
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.firephototextsticker_palldium_sticker_adapter_item, parent, false));
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // This layout names its image view img, not img1 as in the other row layouts.
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
