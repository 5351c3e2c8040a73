package com.valvolix.fire.photo.text.sticker.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.valvolix.fire.photo.text.sticker.Class.BackgroundImage;
import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_Palladium_EditActivity;
import com.valvolix.fire.photo.text.sticker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter {
    ArrayList<BackgroundImage> items = new ArrayList<>();
    LayoutInflater inflater;
    Activity activity;
    String categoryName;
    /**
     * Replaced on every thumbnail tap; the dismissing thread reads this field after its sleep.
     */
    ProgressDialog progressDialog;

    public DownloadAdapter(Activity activity, ArrayList<BackgroundImage> items, String categoryName) {
        this.items = items;
        this.activity = activity;
        this.categoryName = categoryName;
        inflater = LayoutInflater.from(activity);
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
        bindSubCategory((DownloadHolder) holder, position);
    }

    public void bindSubCategory(final DownloadHolder holder, final int position) {
        // The file name is the text after the last '/': ".../bg/sunset.jpg" gives "sunset.jpg",
        // and a URL with no '/' is kept whole because lastIndexOf returns -1. The same name is
        // used for the exists check and for the saved file, so a finished download shows the
        // downloaded icon on the next bind.
        final String imageName = items.get(position).getImageUrl().substring(items.get(position).getImageUrl().lastIndexOf('/') + 1);
        Picasso.with(activity).load(items.get(position).getThumbUrl()).into(holder.thumbnailView);
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Background" + "/" + categoryName + "/");

        // A missing folder or file sets the not-downloaded icon, so a reused row loses the last
        // row's icon.
        if (folder.exists()) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Background" + "/" + categoryName + "/" + imageName);
            if (file.exists()) {
                holder.downloadButton.setImageResource(R.drawable.ic_downloaded);
            } else {
                holder.downloadButton.setImageResource(R.drawable.ic_not_download);
            }
        } else {
            holder.downloadButton.setImageResource(R.drawable.ic_not_download);
        }


        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Loading...");
                progressDialog.setTitle("ProgressDialog");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);
                // The thread only waits 1000 ms and then dismisses the dialog, whether or not the
                // download has finished.
                final Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                });
                thread.start();

                // saves the full image under Background/<category> and shows it in the editor
                Picasso.with(activity).load(items.get(position).getImageUrl()).into(new Target() {
                    // Any exception during saving or display is swallowed by the empty catch. If
                    // either static field of the edit activity is null, the NullPointerException
                    // is caught and nothing further happens.
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            // Background is created with mkdir, and the category folder with
                            // mkdirs, which would also create any missing parents.
                            String path = Environment.getExternalStorageDirectory().toString() + "/" + "Background" + "/";
                            File file = new File(path);
                            file.mkdir();
                            File categoryFolder = new File(path + categoryName);
                            if (!categoryFolder.exists()) {
                                categoryFolder.mkdirs();
                            }
                            File imageFile = new File(categoryFolder, imageName);
                            FileOutputStream outputStream = new FileOutputStream(imageFile);
                            // Saved as a JPEG at quality 90 whatever the source format, under the
                            // name taken from the URL.
                            int quality = 90;
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                            outputStream.flush();
                            outputStream.close();

                            FirePhotoTextSticker_Palladium_EditActivity.backgroundRecycler.setVisibility(View.GONE);
                            // Loads the same URL again, this time straight into the editor's frame
                            // view.
                            Picasso.with(activity).load(items.get(position).getImageUrl()).into(FirePhotoTextSticker_Palladium_EditActivity.selectedFrame);
                        } catch (Exception e) {

                        }
                    }

                    // Does nothing, so a failed load leaves only the spinner, which the thread
                    // still dismisses after one second.
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }
        });
    }

    /**
     * viewType is ignored; every row uses the same sub-category layout.
     */
    public DownloadHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.firephototextsticker_palldium_adapter_sub_category, parent, false);
        return new DownloadHolder(v);
    }

    public class DownloadHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;
        ImageView downloadButton;

        public DownloadHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.sub_category_img);
            downloadButton = (ImageView) itemView.findViewById(R.id.btn_download);
        }
    }
}
