/*
 * Shows the same category rows as BackgroundAdapter, with the same row layout, but each nested
 * list uses SubCategoryAdapter. The show-more label opens MoreCategoryListActivity, passing the
 * category's images and name. The category list is a static field that each constructor call
 * overwrites, and this field is separate from BackgroundAdapter's.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvolix.fire.photo.text.sticker.Class.BackgroundCategory;
import com.valvolix.fire.photo.text.sticker.MoreCategoryListActivity;
import com.valvolix.fire.photo.text.sticker.R;

import java.util.ArrayList;

public class StoreBackgroundAdapter extends RecyclerView.Adapter {
    /**
     * Static and replaced by each constructor call; getItemCount, bindCategory and the click
     * listeners all read this shared list.
     */
    public static ArrayList<BackgroundCategory> items = new ArrayList<>();
    LayoutInflater inflater;
    SubCategoryAdapter subAdapter;
    Activity activity;

    public StoreBackgroundAdapter(FragmentActivity activity, ArrayList<BackgroundCategory> items) {

        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        StoreBackgroundAdapter.items = items;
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
        // The cast holds because inflateHolder always returns a CategoryShowMoreHolder.
        bindCategory((CategoryShowMoreHolder) holder, position);

    }

    /**
     * Each bind gives the holder a new layout manager and a new SubCategoryAdapter, so a recycled
     * row shows the category at its current position.
     */
    public void bindCategory(CategoryShowMoreHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getCategoryName());
        // The listener captures the bound position and, on click, reads the list as it stands
        // then. It passes the images under "Seemore" and the name under "categoryName".
        holder.showMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(activity, MoreCategoryListActivity.class);
                i.putExtra("Seemore", items.get(position).getImages());
                i.putExtra("categoryName", items.get(position).getCategoryName());
                activity.startActivity(i);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        subAdapter = new SubCategoryAdapter(activity, items.get(position).getImages(), items.get(position).getCategoryName());
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        holder.recyclerView.setAdapter(subAdapter);

    }

    /**
     * viewType is ignored; every row uses the shared category layout.
     */
    public CategoryShowMoreHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.firephototextsticker_palldium_adapter_category_list, parent, false);
        return new CategoryShowMoreHolder(v);

    }

    public class CategoryShowMoreHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView showMoreView;
        private final RecyclerView recyclerView;

        public CategoryShowMoreHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.category_name);
            showMoreView = (TextView) itemView.findViewById(R.id.show_more);

            // the nested list is kept on the holder and filled in bindCategory
            recyclerView = (RecyclerView) itemView.findViewById(R.id.sub_category_recycler);
        }
    }
}
