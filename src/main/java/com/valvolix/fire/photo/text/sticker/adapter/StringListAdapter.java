/*
 * Feeds a ListView one text row per string in a fixed array. getItem returns null and getItemId
 * returns 0 for every position, so callers must read the strings from their own array.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvolix.fire.photo.text.sticker.R;

public class StringListAdapter extends BaseAdapter {
  Context context;
  LayoutInflater inflater;
  String[] items;

  public StringListAdapter(Context context, String[] items) {
    this.context = context;
    this.items = items;
    this.inflater = LayoutInflater.from(context);
  }

  public int getCount() {
    // A null array would throw here; an empty one shows no rows.
    return this.items.length;
  }

  public Object getItem(int position) {
    return null;
  }

  public long getItemId(int position) {
    return 0;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // Every call inflates a fresh row instead of reusing convertView, and passes no parent.
    View view = this.inflater.inflate(R.layout.firephototextsticker_palldium_setting_list_adpter_item, null);
    ((TextView) view.findViewById(R.id.textView)).setText(this.items[position]);
    return view;
  }
}
