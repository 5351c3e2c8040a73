/*
 * Shows online sticker packs in a RecyclerView grid inside the editing activity, from which
 * stickers can be added or packs fetched. A tap stores the pack name in the static selectedName
 * and looks for a folder of that name under ApiUrls.stickerPath. If the folder exists, a
 * four-column dialog lists its files, and a pick decodes the file and passes the bitmap to
 * addBitmapSticker. If it does not, a download dialog derives fileBaseName from the zip URL and
 * builds a StickerDownloader. The downloader copies both names, shows a one-second spinner and
 * runs a DownloadTask that saves and unpacks the zip with ZipExtractor.
 */
package com.valvolix.fire.photo.text.sticker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.valvolix.fire.photo.text.sticker.Class.ApiUrls;
import com.valvolix.fire.photo.text.sticker.Class.OnlineSticker;
import com.valvolix.fire.photo.text.sticker.Class.RecyclerItemClickListener;
import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_Palladium_EditActivity;
import com.valvolix.fire.photo.text.sticker.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StickerRecyclerAdapter extends RecyclerView.Adapter<StickerRecyclerAdapter.ItemViewHolder> {
	/**
	 * The list is read by position on every bind, so a change to it needs a notify call before the
	 * grid reflects it.
	 */
	ArrayList<OnlineSticker> stickers;
	/**
	 * It is cast to the editing activity when a sticker is picked, so it has to be that activity.
	 */
	Activity activity;

	public StickerRecyclerAdapter(Activity activity, ArrayList<OnlineSticker> stickers) {
		this.activity = activity;
		this.stickers = stickers;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// Every cell uses the same layout, so viewType plays no part.
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		// Called again for recycled holders, and each call replaces the image, label and listener.
		bindItem(holder, position);
	}

	/**
	 * Caches the two views once, so binding does no lookups.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		TextView label;


		public ItemViewHolder(View view) {
			super(view);
			thumbnail = (ImageView) view.findViewById(R.id.homeimage);
			label = view.findViewById(R.id.video_nm);
		}
	}

	public void bindItem(ItemViewHolder holder, final int position) {

		// Picasso loads the thumbnail asynchronously and replaces any earlier request for the same
		// view.
		Picasso.with(activity).load(stickers.get(position).getThumbUrl()).into(holder.thumbnail);
		holder.label.setText(stickers.get(position).getName());
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stored in the static field that the next downloader copies; the last tap wins
				// across all instances.
				selectedName=stickers.get(position).getName();
				// The position is captured when the view is bound, so it indexes the list as it
				// was at that bind.
				showStickerDialog(selectedName,position);
			}
		});

	}

	public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
		// Inflates from the parent's context, so the parent's theme applies.
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.firephototextsticker_palldium_online_grid_adpter_item, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return stickers.size();
	}

	private void showStickerDialog(String name, final int position) {
		// Only the folder's existence decides which dialog opens; what the folder holds is not
		// checked.
		File file=new File(ApiUrls.stickerPath+name);
		if(file.exists()) {
			final Dialog dialog = new Dialog(activity);
			LayoutInflater layoutInflater = activity.getLayoutInflater();

			View layoutView = layoutInflater.inflate(R.layout.firephototextsticker_palldium_rowlayout1, null, false);
			dialog.setContentView(layoutView);
			RecyclerView recyclerView = (RecyclerView) layoutView.findViewById(R.id.recycler);
			// File drops the trailing "/", so the paths built below have one separator.
			final File folder=new File(ApiUrls.stickerPath+name+"/");
			List<Integer> list = new ArrayList<>();
			String[] filelist = folder.list();
			final ArrayList<String> files=new ArrayList<>();
			for (String entry : filelist) {
				files.add(entry);
			}
			for (int i = 0; i < files.size(); i++) {
				list.add(i);
			}
			StickerFileAdapter adapter = new StickerFileAdapter(activity, files, folder.getAbsolutePath());
			// Four columns, with one cell per file in the pack folder.
			recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
			recyclerView.setAdapter(adapter);
			recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

				@Override
				public void onItemClick(View view, int position) {

					// The position indexes files, in the same order the inner adapter was given.
					Bitmap bitmap = BitmapFactory.decodeFile(folder.getAbsolutePath()+ "/" + files.get(position));
					((FirePhotoTextSticker_Palladium_EditActivity)activity).addBitmapSticker(bitmap);
					dialog.dismiss();
				}

				@Override
				public void onItemLongClick(View view, int position) {

				}
			}));dialog.show();
		}
		else
		{
			// No transparent background is set here, so the dialog keeps its default window.
			final Dialog dialog = new Dialog(activity);
			View dialogView = activity.getLayoutInflater().inflate(R.layout.firephototextsticker_palldium_sticker_download_dialog,null, false);
			dialog.setContentView(dialogView);
			ImageView img=(ImageView)dialogView.findViewById(R.id.img);
			TextView txt=(TextView)dialogView.findViewById(R.id.txt);
			Button downloadButton = (Button) dialogView.findViewById(R.id.btn_download);
			txt.setText(stickers.get(position).getName());
			Picasso.with(activity).load(stickers.get(position).getImageUrl()).into(img);
			String stickerName = stickers.get(position).getName();
			// Keeps the last path segment, so "packs/fire" gives "fire". A name with no '/' stays
			// whole, because lastIndexOf gives -1 and adding 1 gives 0.
			final String packName = stickerName.substring(stickerName.lastIndexOf('/') + 1);

			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					String url = stickers.get(position).getZipUrl();

					// The last URL segment, so ".../fire.zip" gives "fire.zip" and then "fire".
					// The zip is therefore saved without its extension.
					String zipFileName = url.substring(url.lastIndexOf('/') + 1);
					// Must be set before the downloader is built, since it copies this field.
					fileBaseName = zipFileName.substring(0, zipFileName.lastIndexOf('.'));

					// Starts the download at once; the constructor returns while the task goes on
					// in the background.
					new StickerDownloader(activity,url);
					// Fetches the thumbnail alongside the pack download, and the two do not depend
					// on each other.
					Picasso.with(activity).load(stickers.get(position).getThumbUrl()).into( new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							try {
								File thumbFolder = new File(Environment.getExternalStorageDirectory().toString() + "/Demo/");
								if (!thumbFolder.exists()) {
									thumbFolder.mkdirs();
								}
								// Saved as PNG, as its name says, so transparency is kept;
								// failures are silently dropped.
								File f = new File(thumbFolder, packName + ".png");
								FileOutputStream fos = new FileOutputStream(f);
								// The quality value 90 has no effect here, because PNG is
								// lossless.
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
								fos.flush();
								fos.close();

							} catch (Exception e) {

							} }

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {

						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {

						}

					});
					// The dialog closes right after the download starts, and the spinner takes its
					// place.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}



	/**
	 * Shared by the dialog, downloader and extractor; each downloader copies fileBaseName when it
	 * is built, and each download overwrites folderDir and targetFile.
	 */
	String fileBaseName;
	/**
	 * The extractor later points folderDir at the zip it deletes, so folderDir does not always
	 * name the pack folder.
	 */
	File folderDir = null, targetFile = null;

	/**
	 * Canonical paths resolve ".." and links first. The separator stops "stickers2" from matching
	 * the base "stickers", and the base itself does not count as inside.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * An inner class, so it shares the adapter's fileBaseName, folderDir and targetFile.
	 */
	public class StickerDownloader {

		private String url = "";
		private String pendingName = "";
		private String zipName = "";
		Context context;
		ProgressDialog pd;


		/**
		 * Must run on the main thread, because it shows a dialog and starts an AsyncTask.
		 */
		public StickerDownloader(Context context, String url) {

			this.context = context;
			this.url = url;
			// this download's pack and zip names, so a later tap or download cannot move it
			pendingName = selectedName;
			zipName = fileBaseName;
			 pd = new ProgressDialog(context);
			pd.setMessage("Please Wait...");
			pd.setIndeterminate(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			// The spinner cannot be cancelled, so the timer thread alone closes it.
			pd.setCancelable(false);
			// the progress dialog is closed after a fixed delay, not when the download ends
			Thread mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// One second here, where the list adapter waits three.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					pd.dismiss();
				}
			});
			mThread.start();

			DownloadTask downloadTask = new DownloadTask();
			// AsyncTask's default serial executor runs downloads from this process one after
			// another.
			downloadTask.execute();
		}
		private class DownloadTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					// set below once this download has made its pack folder
					targetFile = null;

					// Built from the URL copied at construction, so a later tap cannot change it.
					URL url = new URL(StickerDownloader.this.url);
					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					c.setRequestMethod("GET");
					c.connect();

					// an error answer (404, 500) is no pack: nothing is saved and no pack folder is made
					if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
						// Thrown before any folder is made, so the catch finds targetFile still
						// null.
						throw new IOException("HTTP " + c.getResponseCode());
					}


					StorageChecker storageChecker = new StorageChecker();
					if (storageChecker.isExternalStorageMounted()) {
						// folderDir is set to the sticker root only when external storage is
						// mounted.
						folderDir = new File(ApiUrls.stickerPath);
					}
					if (!folderDir.exists()) {
						folderDir.mkdir();
					}

					// mkdir makes one level only, and the root was made just above.
					folderDir = new File(ApiUrls.stickerPath + pendingName);
					// A name such as "../x" resolves outside the root and is refused.
					if (!isInside(new File(ApiUrls.stickerPath), folderDir)) {
						throw new IOException("Invalid sticker name");
					}
					if (!folderDir.exists()) {
						folderDir.mkdir();
					}

					// The zip goes inside its pack folder under the copied zip name.
					targetFile = new File(folderDir, zipName);
					if (!isInside(folderDir, targetFile)) {
						throw new IOException("Invalid file name");
					}
					if (!targetFile.exists()) {
						// The FileOutputStream below would create or truncate the file anyway.
						targetFile.createNewFile();
					}
					// Both streams are closed only after a full read.
					FileOutputStream f = new FileOutputStream(targetFile);
					InputStream in = c.getInputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					// Only a 200 answer gets here.
					while ((len = in.read(buffer)) != -1) {
						f.write(buffer, 0, len);
					}
					f.close();
					in.close();


					ZipExtractor unpacker = new ZipExtractor();
					try {
						// The unzip source is the same path as targetFile, rebuilt from strings.
						// Its errors are caught here, so the outer cleanup is skipped and the
						// extracted part stays.
						unpacker.unzip(ApiUrls.stickerPath + pendingName + "/" + zipName, ApiUrls.stickerPath + pendingName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// All failures end here silently; the user gets no message. A pack folder made for
					// this download goes again, or the pack would count as downloaded.
					if (targetFile != null) {
						targetFile.delete();
						// File.delete removes only an empty folder, so one that still holds files
						// stays.
						folderDir.delete();
					}
					// Reset so that no later download starts from a stale path.
					targetFile = null;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

			}


		}

		/**
		 * True only for MEDIA_MOUNTED; a read-only mount gives false.
		 */
		public class StorageChecker {
			public boolean isExternalStorageMounted() {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					return true;
				} else {
					return false;
				}
			}
		}


	}

	/**
	 * Static, so the last tap in any instance decides which pack the next downloader uses.
	 */
	public static String selectedName;


	public class ZipExtractor {

		/**
		 * Creates only the last level of outputDir if it is missing, then walks the entries in
		 * archive order.
		 */
		public void unzip(String zipFile, String outputDir) throws IOException {

			File directory = new File(outputDir);
			if (!directory.exists()) {
				directory.mkdir();
			}

			ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;

			while ((entry = zipIn.getNextEntry()) != null) {
				// The raw entry name is joined to outputDir, and the check below vets the result.
				String filePath = outputDir + File.separator + entry.getName();

				// skip entries whose path would leave the output folder
				if (!new File(filePath).getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
					// An entry such as "../x.png" resolves outside, so it is skipped without
					// writing anything.
					zipIn.closeEntry();
					continue;
				}

				// mkdir makes one level only, so nested folders need their parent entries to come
				// first.
				if (!entry.isDirectory()) {
					copyEntry(zipIn, filePath);

				} else {

					File dir = new File(filePath);
					dir.mkdir();
				}
				zipIn.closeEntry();
			}
			zipIn.close();

			// The zip is deleted after every entry has been read, leaving only the extracted
			// files.
			folderDir = new File(zipFile);
			folderDir.delete();

		}

		/**
		 * ZipInputStream.read returns -1 at the end of the current entry, so one call copies
		 * exactly one entry.
		 */
		private void copyEntry(ZipInputStream zipIn, final String filePath) throws IOException {

			BufferedOutputStream bOut = new BufferedOutputStream(new FileOutputStream(filePath));
			byte[] bytesOut = new byte[4096];
			int read = 0;
			// Uses a 4 KB buffer, and each write covers only the bytes just read.
			while ((read = zipIn.read(bytesOut)) != -1) {
				bOut.write(bytesOut, 0, read);
			}

			bOut.close();
		}
	}



}
