/*
 * Shows online sticker packs from a remote JSON feed in a grid with pull-to-refresh. onCreateView
 * first starts StickerRefreshTask, which shows a blocking progress dialog, empties the static pack
 * list and finally installs a fresh adapter. If a network is connected, it also starts
 * StickerPackFetchTask and installs an adapter. The fetch task parses the feed off the UI thread,
 * then on the UI thread replaces the static list contents and notifies whatever adapter the field
 * holds. Refreshes repeat the fetch path, and when offline a Snackbar shows instead.
 */
package com.valvolix.fire.photo.text.sticker.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import dorvonia.PromoManager;
import com.valvolix.fire.photo.text.sticker.Class.ApiUrls;
import com.valvolix.fire.photo.text.sticker.Class.OnlineSticker;
import com.valvolix.fire.photo.text.sticker.Class.UrlTextLoader;
import com.valvolix.fire.photo.text.sticker.R;
import com.valvolix.fire.photo.text.sticker.adapter.StickerDownloadAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows online sticker packs in a grid; the pack list is static, so all instances share it, while
 * each keeps its own grid and adapter.
 */
public class StickerFragment extends Fragment {
    /**
     * Bound from swipe_container; the delayed callbacks and every Snackbar use it.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    public GridView gridView;
    /**
     * Replaced by onCreateView, onRefresh and refreshGrid. The fetch task notifies whichever
     * instance is present when it finishes.
     */
    public StickerDownloadAdapter stickerAdapter;
    /**
     * Cleared and refilled in place, never reassigned, so every adapter built on it sees each
     * refill.
     */
    public static ArrayList<OnlineSticker> stickerPacks = new ArrayList<>();
    private void bindViews(View view) {
        gridView = (GridView) view.findViewById(R.id.online_sticker_recycler);
        // A missing id leaves the field null, and the calls that follow throw.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.firephototextsticker_palldium_fragment_sticker, container, false);
        bindViews(view);
        // Started before the network check. Its onPreExecute runs now on the UI thread, showing a
        // non-cancelable dialog and clearing stickerPacks.
        new StickerRefreshTask().execute();
        if (isNetworkConnected()) {
            stickerPacks.clear();
            // With the default serial executor, this task's background work runs after the refresh
            // task's, in start order.
            new StickerPackFetchTask().execute();
            // The adapter starts on the now-empty list and shows the packs once the fetch task
            // refills it.
            stickerAdapter = new StickerDownloadAdapter(getActivity(), stickerPacks);
            gridView.setAdapter(stickerAdapter);
            // The one-second delay does not wait for the fetch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);

                }
            }, 1000);
        } else {
            swipeRefreshLayout.setRefreshing(false);

            // The fragment's own view is not attached yet, so the bar hangs on the pager.
            Snackbar snackbar = Snackbar.make(container,
                    "Try again!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {


                            swipeRefreshLayout.isRefreshing();

                        }
                    });

            snackbar.setActionTextColor(Color.RED);

            // Changing message text color
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);

            snackbar.show();
        }
        // Registered on both branches, so pulling works even when the first load was skipped.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {

                if (isNetworkConnected()) {
                    stickerPacks.clear();
                    // Starting the task before the new adapter is set is harmless: onPostExecute
                    // runs on the UI thread, so it cannot run before this method returns.
                    new StickerPackFetchTask().execute();
                    stickerAdapter = new StickerDownloadAdapter(getActivity(), stickerPacks);
                    gridView.setAdapter(stickerAdapter);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Snackbar snackbar = Snackbar.make(swipeRefreshLayout,
                            "Try again!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY", new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Re-runs this listener, rechecking the network and showing a
                                    // new bar while the device is still offline.
                                    onRefresh();

                                }
                            });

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
     * Loads no packs. It blocks the screen with a dialog, empties the list, and ends by installing
     * a fresh adapter over whatever the list then holds.
     */
    private class StickerRefreshTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            return loadStickers(voids);
        }

        /**
         * When online it only empties stickerPacks; when offline it shows the retry bar.
         */
        protected Void loadStickers(Void... voids) {
            // Runs on a worker thread, so the offline branch posts its bar to the UI thread, by
            // when the fragment's view is attached.
            if (isNetworkConnected()) {
                stickerPacks.clear();
            } else {
                getActivity().runOnUiThread(new Runnable() { public void run() {
                swipeRefreshLayout.setRefreshing(false);

                Snackbar snackbar = Snackbar.make(swipeRefreshLayout,
                        "Try again!", Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {


                                swipeRefreshLayout.isRefreshing();

                            }
                        });

                snackbar.setActionTextColor(Color.RED);

                // Changing message text color
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);

                snackbar.show();
                }});
            }
            return null;
        }


        /**
         * Runs on the UI thread before the background work. Because the dialog cannot be
         * cancelled, it stays until refreshGrid dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Data Are Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            stickerPacks.clear();
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshGrid(result);
        }

        /**
         * Dismisses the dialog and sets a new adapter over the current contents of the static
         * list.
         */
        protected void refreshGrid(Void result) {
            progressDialog.dismiss();
            stickerAdapter = new StickerDownloadAdapter(getActivity(), stickerPacks);
            gridView.setAdapter(stickerAdapter);
        }
    }


    /**
     * Collects packs into loaded and returns nothing; the UI update reads that field.
     */
    public class StickerPackFetchTask extends AsyncTask<Void, Void, Void> {
        // Taken when the task is made, as the fragment may be detached before the worker ends.
        final Activity activity = getActivity();
        ArrayList<OnlineSticker> loaded = new ArrayList<>();

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return fetchPacks(voids);
        }

        protected Void fetchPacks(Void... voids) {
            // A null response shows the connection toast and leaves loaded empty.
            String response = new UrlTextLoader().fetchText(PromoManager.stickerUrl);
            if (response != null) {
                try {
                    // Expects {"data":[{"zip_url":…,"img_thumb":…,"img_banner":…,"name":…}]}. A
                    // missing key throws JSONException, and packs added before it stay in loaded.
                    JSONArray dataArray = new JSONObject(response).getJSONArray("data");

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject packData = dataArray.getJSONObject(i);
                        String zipUrl = packData.getString("zip_url");
                        String imgThumb = packData.getString("img_thumb");
                        String imgBanner = packData.getString("img_banner");
                        String name = packData.getString("name");

                        // Packs are collected here and handed to the shared static list on the UI
                        // thread in onPostExecute.
                        loaded.add(new OnlineSticker(zipUrl, imgThumb, name, imgBanner));
                    }

                } catch (JSONException e) {
                    // Toasts are posted to the UI thread through the activity captured at
                    // construction.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "server is busy.Try Again!!!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "server not connected ,check after sometime.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Always null, and onPostExecute still runs after a failure, so a failed fetch leaves
            // the grid empty.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyAdapter(result);
        }

        /**
         * stickerAdapter is already set here, because every path that starts this task assigns it
         * on the UI thread before the task can finish.
         */
        protected void notifyAdapter(Void result) {
            super.onPostExecute(result);
            // Uses whichever adapter the field holds at completion time; the list takes this
            // fetch's packs once, even when two refreshes overlap.
            stickerPacks.clear();
            stickerPacks.addAll(loaded);
            stickerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns true once any network reports CONNECTED, and false when the manager or its array is
     * null. It is also called from StickerRefreshTask's worker thread and needs an attached
     * fragment.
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
