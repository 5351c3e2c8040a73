/*
 * Shows each image file in one folder as a grid cell with its picture and its name without
 * extension. Tapping a cell opens a dialog that lists the files in the sticker folder of the same
 * base name under ApiUrls.stickerPath, using StickerFileAdapter. Picking a file there decodes it,
 * hands the bitmap to the editing activity and closes the dialog, so the context must be that
 * activity. Thumbnails are decoded in full on every bind, on the thread that binds.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolix.fire.photo.text.sticker.Class.ApiUrls;
import com.valvolix.fire.photo.text.sticker.Class.RecyclerItemClickListener;
import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_Palladium_EditActivity;
import com.valvolix.fire.photo.text.sticker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalStickerAdapter extends RecyclerView.Adapter {
	public ArrayList<String>    fileNames;
	Context      context;
	LayoutInflater inflater;
	/**
	 * Holds only the most recently decoded thumbnail; each bind overwrites it.
	 */
	Bitmap bitmap;
	/**
	 * Folder that the fileNames entries live in; a file's path is this, a "/" and its name.
	 */
	String basePath;

	public LocalStickerAdapter(Context context, ArrayList<String> fileNames, String basePath) {
		this.context = context;
		this.fileNames = fileNames;
		this.basePath = basePath;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return fileNames.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}


	public class ImageViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		TextView label;

		public ImageViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.homeimage);
			label =(TextView)itemView.findViewById(R.id.video_nm);

		}

	}

	/**
	 * Every cell uses the same layout, so viewType plays no part.
	 */
	public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.firephototextsticker_palldium_online_grid_adpter_item, parent, false);
		return new ImageViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindThumbnail((ImageViewHolder) holder, position);

	}

	public void bindThumbnail(ImageViewHolder holder, int position) {
		// Keeps the name up to its last dot, so "fire.png" gives "fire". A name with no dot makes
		// lastIndexOf return -1, and substring then throws.
		final String baseName = fileNames.get(position).substring(
				0,
				fileNames.get(position).lastIndexOf('.'));
		// decodeFile gives null for a file it cannot read, which leaves the thumbnail empty.
		bitmap= BitmapFactory.decodeFile(basePath + "/" + fileNames.get(position));
		holder.thumbnail.setImageBitmap(bitmap);
		holder.label.setText(baseName);
			// The listener is set again on every bind, so a recycled holder always opens the
			// folder of its current name.
			holder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Dialog dialog = new Dialog(context);

					LayoutInflater layoutInflater = dialog.getLayoutInflater();

					View layoutView = layoutInflater.inflate(R.layout.firephototextsticker_palldium_rowlayout1, null, false);
					dialog.setContentView(layoutView);
					RecyclerView recyclerView = (RecyclerView) layoutView.findViewById(R.id.recycler);
					// The folder path is ApiUrls.stickerPath with the base name appended directly,
					// with no separator added between them.
					final File folder=new File(ApiUrls.stickerPath+baseName);
					List<Integer> list = new ArrayList<>();
					// list() returns null when the folder is absent or unreadable; the dialog then
					// lists no stickers.
					String[] filelist = folder.list();
					final ArrayList<String> files=new ArrayList<>();
					for (String entry : filelist != null ? filelist : new String[0]) {
						files.add(entry);
					}
					for (int i = 0; i < files.size(); i++) {
						list.add(i);
					}
					StickerFileAdapter adapter = new StickerFileAdapter(context, files, folder.getAbsolutePath());
					// Three columns here, where the online adapters' pack dialogs use four.
					recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
					recyclerView.setAdapter(adapter);
					recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

						@Override
						public void onItemClick(View view, int position) {

							// Position indexes files, which matches the order the inner adapter
							// was given.
							Bitmap bitmap = BitmapFactory.decodeFile(folder.getAbsolutePath()+ "/" + files.get(position));
							((FirePhotoTextSticker_Palladium_EditActivity)context).addBitmapSticker(bitmap);
							// The dialog closes only after the bitmap has been handed over, so
							// each pick adds one sticker.
							dialog.dismiss();

						}

						@Override
						public void onItemLongClick(View view, int position) {

						}
					}));
					dialog.show();
				}
			});
		}
	}
