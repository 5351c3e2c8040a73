/*
 * Lists saved creations, decoding each row's image from folderName plus the stored file name, and
 * gives each row three actions. Tapping the image opens the preview screen with the full path and
 * finishes the host activity. The share button re-encodes the file in place and passes it to a
 * share chooser. The delete button asks for confirmation, then deleteItem removes the file and the
 * list entry and notifies RecyclerView. The share and delete actions build their paths from the
 * external storage root and the app-name string, not from folderName.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_Palladium_Creation_Preview;
import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_Palladium_MyCreationActivity;
import com.valvolix.fire.photo.text.sticker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class CreationAdapter extends RecyclerView.Adapter {

    /**
     * File names relative to the folder. The caller's list is kept, not copied, so deleteItem's
     * removals change it in place, and its indices are the adapter positions.
     */
    public ArrayList<String> paths;
    LayoutInflater inflater;
    Activity activity;
    String folderName;
    /**
     * Replaced by the bitmap decoded in every bind, so it holds whichever row was bound last.
     */
    Bitmap bitmap;

    public class CreationHolder extends RecyclerView.ViewHolder {
        ImageView imageView, deleteButton, shareButton;

        public CreationHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.creationimage);
            deleteButton = (ImageView) itemView.findViewById(R.id.deletecreation);
            shareButton = (ImageView) itemView.findViewById(R.id.sharecreation);
        }
    }

    public CreationAdapter(FirePhotoTextSticker_Palladium_MyCreationActivity activity, ArrayList<String> paths, String folderName) {
        this.activity = activity;
        this.paths = paths;
        this.folderName = folderName;
        inflater = LayoutInflater.from(this.activity);
    }


    @Override
    public int getItemCount() {
        return paths.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCreation((CreationHolder) holder, position);
    }

    public void bindCreation(final CreationHolder holder, final int position) {
        // Decodes the full file on the main thread at every bind. With folderName "/x/App" and the
        // name "a.jpg" the path is "/x/App/a.jpg". decodeFile returns null for a missing or
        // unreadable file, which leaves the ImageView empty.
        bitmap = BitmapFactory.decodeFile(folderName + "/" + this.paths.get(position));
        holder.imageView.setImageBitmap(bitmap);
        // The listeners capture the position at bind time; after a deletion, deleteItem's range
        // notification rebinds the later rows so that their captured positions are refreshed.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent preview = new Intent(holder.itemView.getContext(), FirePhotoTextSticker_Palladium_Creation_Preview.class);
                preview.putExtra("path", folderName + "/" + paths.get(position));
                holder.itemView.getContext().startActivity(preview);
                // Finishing the host means leaving the preview does not return to this list.
                activity.finish();
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ends with a slash, so appending the stored name gives "<storage root>/<app
                // name>/<name>".
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getString(R.string.app_name) + "/";
                File file = new File(path + paths.get(position));
                Bitmap image = BitmapFactory.decodeFile(String.valueOf(file));
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_share_text) + " : " + activity.getResources().getString(R.string.app_name) + " ( https://play.google.com/store/apps/details?id=" + activity.getPackageName() + " )");
                    // a creation that does not decode is not opened for writing, which would empty it
                    if (image == null) {
                        throw new IOException("cannot decode " + file);
                    }
                    // Opening the stream truncates the file, which is why the null check must come
                    // first. The decoded bitmap is then written back as PNG, for which the quality
                    // value of 100 has no effect.
                    OutputStream out = new FileOutputStream(file);
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    // A chooser lets the user pick the receiving app.
                    holder.itemView.getContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                builder.setMessage("Sure To Delete This Image?");
                // Not cancelable, so the dialog closes only through Yes or No.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteItem(position);
                        new File(String.valueOf(bitmap)).delete();
                        Toast.makeText(activity, "Delete", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
            }
        });
    }

    public CreationHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.firephototextsticker_palladium_creation_item, parent, false);
        return new CreationHolder(v);
    }

    /**
     * Deletes the file under the app-name folder if it exists, then drops the list entry. An
     * out-of-range position throws from paths.get before anything is deleted.
     */
    public void deleteItem(int position) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.activity.getString(R.string.app_name) + "/";
        File file = new File(path + this.paths.get(position));
        if (file.exists()) {
            file.delete();
        }
        this.paths.remove(position);
        // notifyItemRemoved animates the removal; notifyItemRangeChanged rebinds the rows from
        // this position on, so shifted rows get listeners with their new positions. Deleting
        // position 1 of 5 items passes (1, 4).
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, this.paths.size());
    }
}
