/*
 * Shows a fixed array of drawable resource ids as images in a RecyclerView, one row per entry. The
 * adapter is typed to its own holder, so the framework passes ImageViewHolder straight into
 * onBindViewHolder, which delegates to bindImage.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvolix.fire.photo.text.sticker.R;

public class IntResourceAdapter extends RecyclerView.Adapter<IntResourceAdapter.ImageViewHolder> {

    // array of input images resource id
    int[] images;
    Context context;

    public IntResourceAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        // The row count is the array length, so the array must be non-null; an empty array gives
        // an empty list.
        return images.length;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindImage(holder, position);
    }

    public void bindImage(ImageViewHolder holder, int position) {
        // The framework only asks for positions from 0 to length minus one, so the index stays in
        // range while the array is unchanged.
        holder.imageView.setImageResource(images[position]);
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the row's layout parameters resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firephototextsticker_palladium_adapter_item, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Holds the row's img1 ImageView so each bind is a single setImageResource call.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.img1);
        }
    }
}
