/*
 * Renders a strip of filter previews, with each row showing the drawable from filterResIds at its
 * position and then the ImageFilters effect chosen by that same position. A tap calls
 * applyFilter(position) on the context, so the index that picks the preview effect is also the
 * index handed to the activity. The context must be a
 * FirePhotoTextSticker_Palladium_FilterActivity for that cast to succeed.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvolix.fire.photo.text.sticker.Class.ImageFilters;
import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_Palladium_FilterActivity;
import com.valvolix.fire.photo.text.sticker.R;

public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Its length sets the item count. Indices above 12 match no case in bindFilter, so no
     * ImageFilters call is made for them.
     */
    int[] filterResIds;
    Context context;

    public FilterAdapter(Context context, int[] filterResIds) {
        this.context = context;
        this.filterResIds = filterResIds;
    }

    @Override
    public int getItemCount() {
        return filterResIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilter((FilterHolder) holder, position);
    }

    /**
     * The drawable is set first and the effect is applied to that view afterwards. For example,
     * position 3 shows filterResIds[3] and calls applyExposure, while position 0 calls
     * resetFilter.
     */
    public void bindFilter(FilterHolder holder, final int position) {
        holder.thumbnailView.setImageResource(filterResIds[position]);
        switch (position) {
            case 0: {
                ImageFilters.resetFilter(holder.thumbnailView);
                break;
            }
            case 1: {
                ImageFilters.applyGrayscale(holder.thumbnailView);
                break;
            }
            case 2: {
                ImageFilters.applyDesaturate(holder.thumbnailView);
                break;
            }
            case 3: {
                ImageFilters.applyExposure(holder.thumbnailView);
                break;
            }
            case 4: {
                ImageFilters.applyContrast(holder.thumbnailView);
                break;
            }
            case 5: {
                ImageFilters.applyBoost(holder.thumbnailView);
                break;
            }
            case 6: {
                ImageFilters.applyCoolTone(holder.thumbnailView);
                break;
            }
            case 7: {
                ImageFilters.applyFade(holder.thumbnailView);
                break;
            }
            case 8: {
                ImageFilters.applyWarm(holder.thumbnailView);
                break;
            }
            case 9: {
                ImageFilters.applyGold(holder.thumbnailView);
                break;
            }
            case 10: {
                ImageFilters.applyMint(holder.thumbnailView);
                break;
            }
            case 11: {
                ImageFilters.applyPink(holder.thumbnailView);
                break;
            }
            case 12: {
                ImageFilters.applyGreenTint(holder.thumbnailView);
                break;
            }
        }
        // The cast runs at click time, so a context of any other type throws ClassCastException on
        // the first tap, not at construction.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((FirePhotoTextSticker_Palladium_FilterActivity) context).applyFilter(position);
            }
        });
    }

    public FilterHolder inflateHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context rather than the stored context.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.firephototextsticker_palladium_adapter_item_snapy, parent, false);
        return new FilterHolder(v);
    }

    public class FilterHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;

        public FilterHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.img1);
        }
    }
}
