/*
 * Loads background categories from a remote JSON feed into a vertical RecyclerView with
 * pull-to-refresh. On creation and on each refresh, if any network reports connected, it clears
 * the shared list, installs a new StoreBackgroundAdapter over it, starts BackgroundFetchTask, and
 * stops the spinner after one second. The task parses the feed on a worker thread into its own
 * list, then swaps those entries into backgroundCategories on the UI thread and notifies the
 * adapter. An offline refresh shows an indefinite Snackbar whose RETRY button runs the refresh
 * again.
 */
package com.valvolix.fire.photo.text.sticker.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvolix.fire.photo.text.sticker.Class.ApiUrls;
import com.valvolix.fire.photo.text.sticker.Class.BackgroundCategory;
import com.valvolix.fire.photo.text.sticker.Class.BackgroundImage;
import com.valvolix.fire.photo.text.sticker.Class.UrlTextLoader;
import com.valvolix.fire.photo.text.sticker.R;
import com.valvolix.fire.photo.text.sticker.adapter.StoreBackgroundAdapter;

import java.util.ArrayList;

import dorvonia.PromoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundFragment extends Fragment {

    /**
     * This fragment's own refresh view, which its delayed callbacks and listener touch.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced on every load. The fetch task notifies whichever adapter this field holds when it
     * ends; all of them wrap the same list.
     */
    StoreBackgroundAdapter backgroundAdapter;
    private RecyclerView recyclerView;
    /**
     * The same list object serves the whole fragment life: it is cleared and refilled in place and
     * never reassigned, so any adapter built on it sees the refill.
     */
    ArrayList<BackgroundCategory> backgroundCategories = new ArrayList<>();

    /**
     * Both ids must exist in the inflated layout; otherwise the fields stay null and the calls
     * that follow throw.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.background_recyclerMain);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refersh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.firephototextsticker_palldium_fragment_background, container, false);
        bindViews(view);
        // Offline at creation, the recycler gets no adapter and no message appears; only the
        // refresh listener below is registered.
        if (isNetworkConnected()) {
            backgroundCategories.clear();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            backgroundAdapter = new StoreBackgroundAdapter(getActivity(), backgroundCategories);
            recyclerView.setAdapter(backgroundAdapter);
            new BackgroundFetchTask().execute();

            // The one-second delay is fixed and independent of the fetch, so the spinner can stop
            // before the data arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);

                }
            }, 1000);
        }
        // Registered whether or not the first load ran, so a pull can still start loading later.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isNetworkConnected()) {
                    backgroundCategories.clear();
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    backgroundAdapter = new StoreBackgroundAdapter(getActivity(), backgroundCategories);
                    recyclerView.setAdapter(backgroundAdapter);
                    // A second pull while a fetch is running starts another task. Each task
                    // replaces the list contents with its own results when it finishes, so the
                    // task that finishes last decides what is shown.
                    new BackgroundFetchTask().execute();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                } else {
                    // Nothing will load, so the spinner is stopped at once.
                    swipeRefreshLayout.setRefreshing(false);

                    Snackbar snackbar = Snackbar.make(swipeRefreshLayout,
                            "Try again!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY", new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Re-runs this same listener, which checks the network again
                                    // and shows a new bar if the device is still offline.
                                    onRefresh();

                                }
                            });

                    // Styles the action button of the bar before it is shown.
                    snackbar.setActionTextColor(Color.RED);

                    // Changing message text color
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);

                    snackbar.show();
                }
            }
        });
        return view;
    }

    /**
     * Puts its results in loaded and returns nothing, so the UI update reads that field rather
     * than the task result.
     */
    public class BackgroundFetchTask extends AsyncTask<Void, Void, Void> {
        // Taken when the task is made, as the fragment may be detached before the worker ends.
        final Activity activity = getActivity();
        /**
         * Filled only on the worker thread and read only in onPostExecute, so the adapter's list
         * is not touched during parsing.
         */
        ArrayList<BackgroundCategory> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            return fetchBackgrounds(voids);
        }

        protected Void fetchBackgrounds(Void... voids) {
            // A null response skips parsing and shows the network toast.
            String response = new UrlTextLoader().fetchText(PromoManager.backgroundUrl);
            if (response != null) {
                try {
                    // Expects {"data":[{"name":…,"img_data":[{"img_banner":…,"img_thumb":…}]}]}.
                    // Any missing key throws JSONException and jumps to the catch block.
                    JSONObject data = new JSONObject(response);
                    JSONArray dataArray = data.getJSONArray("data");

                    // Categories are collected here and handed to the adapter's list on the UI
                    // thread in onPostExecute.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject categoryData = dataArray.getJSONObject(i);
                        String name = categoryData.getString("name");
                        JSONArray imgDataArray = categoryData.getJSONArray("img_data");

                        ArrayList<BackgroundImage> backgroundImages = new ArrayList<>();

                        for (int j = 0; j < imgDataArray.length(); j++) {
                            JSONObject imgData = imgDataArray.getJSONObject(j);
                            String imgBanner = imgData.getString("img_banner");
                            String imgThumb = imgData.getString("img_thumb");

                            backgroundImages.add(new BackgroundImage(imgBanner, imgThumb));
                        }

                        // Categories completed before a parse error stay in loaded and are still
                        // shown.
                        loaded.add(new BackgroundCategory(name, backgroundImages));
                    }
                } catch (JSONException e) {
                    // Toasts must be shown on the UI thread, so they are posted through the
                    // activity captured at construction.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "Server Busy. Try Again!!!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "Please Check Your Network!!!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Always null. onPostExecute runs even after a failure, and with an empty loaded list
            // it empties the display.
            return null;
        }


        /**
         * Adds nothing beyond the base behaviour.
         */
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshAdapter(result);
        }

        /**
         * Called from onPostExecute on the UI thread. It relies on backgroundAdapter being set,
         * which happens before any task starts.
         */
        protected void refreshAdapter(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the fetch, so the adapter shows the parsed categories,
            // once even when two refreshes overlap.
            backgroundCategories.clear();
            backgroundCategories.addAll(loaded);
            backgroundAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns true as soon as any network reports CONNECTED, and false when the manager or its
     * list is null. getActivity must be non-null, meaning the fragment must be attached.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }
        }
        return false;
    }
}
