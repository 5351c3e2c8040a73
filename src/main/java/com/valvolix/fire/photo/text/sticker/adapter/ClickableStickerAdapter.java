/*
 * Shows a list of drawable resource ids as tappable images in a RecyclerView. A tap hands the
 * chosen id to the editing activity that owns the list. onCreateViewHolder inflates a row holding
 * one ImageView, and bindItem fills that row from the list and attaches the click handler.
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

import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_Palladium_EditActivity;
import com.valvolix.fire.photo.text.sticker.R;

import java.util.ArrayList;

public class ClickableStickerAdapter extends RecyclerView.Adapter {

    private Bitmap bitmap;
    Context context;
    /**
     * Raw list whose entries must print as a decimal int, because binding parses them, and must be
     * Integer objects, because the click handler casts them.
     */
    ArrayList items;

    /**
     * The context is cast to the edit activity on every tap, so it must be that activity and not,
     * say, an application context.
     */
    public ClickableStickerAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    public void bindItem(ImageViewHolder holder, final int position) {
        this.bitmap = BitmapFactory.decodeFile(String.valueOf(this.items.get(position)));
        // String.valueOf followed by parseInt turns the entry back into a resource id: Integer 42
        // prints as "42" and parses to 42. A non-numeric entry throws NumberFormatException here.
        holder.imageView.setImageResource(Integer.parseInt(String.valueOf(this.items.get(position))));
        // The listener keeps the position given at bind time and reads the list again only when it
        // is tapped.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((FirePhotoTextSticker_Palladium_EditActivity) context).addImageSticker((Integer) items.get(position));
            }
        });
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.firephototextsticker_palladium_adapter_item_snapy, parent, false));
    }

    /**
     * Caches the row's ImageView with id img1 so that binding needs no lookup.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.img1);
        }
    }
}
