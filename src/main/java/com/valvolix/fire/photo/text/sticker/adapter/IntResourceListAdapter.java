/*
 * Shows an int array of drawable resource ids as images, one row per entry, using the same row
 * layout as the typed adapter. Because this adapter is raw, onBindViewHolder receives the base
 * holder type and casts it before delegating to bindImage.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvolix.fire.photo.text.sticker.R;

public class IntResourceListAdapter extends RecyclerView.Adapter {

    Context context;
    int[] images;

    public IntResourceListAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    public int getItemCount() {
        // The row count follows the array length, and an empty array shows nothing.
        return this.images.length;
    }

    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ImageViewHolder.
        bindImage((ImageViewHolder) holder, position);
    }

    public void bindImage(ImageViewHolder holder, int position) {
        // The position comes from the framework and lies within the array bounds.
        holder.imageView.setImageResource(this.images[position]);
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.firephototextsticker_palladium_adapter_item, parent, false));
    }

    /**
     * Keeps the img1 ImageView found once, when the row is created.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.img1);
        }
    }
}
