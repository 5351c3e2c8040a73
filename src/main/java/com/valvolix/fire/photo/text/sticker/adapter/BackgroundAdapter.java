/*
 * Shows one row per background category, with the category name as its title and a horizontal
 * nested list of that category's images underneath. The nested list is driven by a new
 * DownloadAdapter that bindCategory builds each time a row is bound. The category list lives in a
 * static field that each constructor call overwrites, so every instance reads the list passed to
 * the most recent constructor.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvolix.fire.photo.text.sticker.Class.BackgroundCategory;
import com.valvolix.fire.photo.text.sticker.R;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter {
    /**
     * Static, so all instances share it and the constructor replaces it. getItemCount and
     * bindCategory both read this field rather than a per-instance copy.
     */
    public static ArrayList<BackgroundCategory> items = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * Holds only the adapter from the most recent bind; each call to bindCategory replaces it.
     */
    DownloadAdapter subAdapter;
    Activity activity;

    public BackgroundAdapter(FragmentActivity activity, ArrayList<BackgroundCategory> items) {

        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        BackgroundAdapter.items = items;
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
        // The cast holds because inflateHolder, the only holder factory here, returns a
        // CategoryHolder for every view type.
        bindCategory((CategoryHolder) holder, position);

    }

    /**
     * A recycled holder gets a fresh horizontal layout manager and a fresh adapter on every bind,
     * so its nested list always shows the category at this position. For example, binding position
     * 2 builds a DownloadAdapter over items.get(2).getImages(), labelled with
     * items.get(2).getCategoryName().
     */
    public void bindCategory(CategoryHolder holder, int position) {
        holder.titleView.setText(items.get(position).getCategoryName());
        // The label is hidden because this adapter gives it no action. StoreBackgroundAdapter wires
        // the same label to a full list screen.
        holder.showMoreView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        subAdapter = new DownloadAdapter(activity, items.get(position).getImages(), items.get(position).getCategoryName());
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        holder.recyclerView.setAdapter(subAdapter);

    }

    /**
     * viewType is ignored, and attachToRoot is false so that RecyclerView adds the view itself.
     */
    public CategoryHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.firephototextsticker_palldium_adapter_category_list, parent, false);
        return new CategoryHolder(v);

    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView showMoreView;
        private final RecyclerView recyclerView;

        public CategoryHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.category_name);
            showMoreView = (TextView) itemView.findViewById(R.id.show_more);

            // the nested list is kept on the holder and filled in bindCategory
            recyclerView = (RecyclerView) itemView.findViewById(R.id.sub_category_recycler);
        }
    }
}
