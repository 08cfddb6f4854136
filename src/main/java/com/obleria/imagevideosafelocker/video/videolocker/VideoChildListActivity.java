/*
 * An Android screen that shows, in a grid, the videos handed over in its Intent, lets the user
 * select some, and locks them. Locking moves each selected file into a dot-prefixed folder under
 * its storage root, records it in the "lockedfiles" table and removes its media-store row.
 * onCreate binds views, reads the list and builds the adapter. Item clicks and select-all keep the
 * beans' selected flags and selectedVideos in step. videoLockClicked asks for confirmation, then
 * runs LockingTask, which finishes the activity with result 1111. The isHomePress flag decides
 * whether a pause finishes the activity with result 1234 instead.
 */
package com.obleria.imagevideosafelocker.video.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.Common;
import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.FileUtils;
import com.obleria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.obleria.imagevideosafelocker.image.utils.GetImageFiles;
import com.obleria.imagevideosafelocker.video.datasources.VideoListBean;
import com.obleria.imagevideosafelocker.video.utils.BitmapUtils;
import com.obleria.imagevideosafelocker.video.utils.GetVideoFiles;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoChildListActivity extends TopParentActivity implements View.OnClickListener {
	private GridView imageList;
	private ImageListAdapter adapter;
	/**
	 * selectedVideos holds the same bean instances as allVideos, so removal by object finds them
	 * and the selected flag on each bean mirrors membership.
	 */
	private ArrayList<VideoListBean> selectedVideos, allVideos;
	private TextView tvTitle;
	private String titleTxt, outputFolderName;
	/**
	 * isHomePress is set in onStart and at the end of every onPause, and cleared only when a lock
	 * is confirmed.
	 */
	private boolean isHomePress, isRestoreClick = false;
	private ProgressDialog progressDialog;
	private ProgressView progressWheel;
	private BitmapUtils bitmapUtils;
	private DBCommunicator dbCommunicator;
	private FileUtils fileUtils;
	/**
	 * Password type read from preferences in loadSavePrefUser and written into the TAG column of
	 * every locked row; it stays 0 until that method runs.
	 */
	private int GETTAG;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videochildlist_activity);
		// This empty list is replaced in init by the Intent extra.
		allVideos = new ArrayList<VideoListBean>();
		selectedVideos = new ArrayList<VideoListBean>();
		isLock = true;
		bindView();
		init();
		addListener();
		// Runs after init, but before any lock can start, so GETTAG is set by the time LockingTask
		// reads it.
		loadSavePrefUser();
		loadAd();
	}

	private void bindView() {
		imageList = (GridView) findViewById(R.id.imageList);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.btnDelete).setOnClickListener(this);

	}

	private void init() {
		bitmapUtils = new BitmapUtils(this);
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();
		// The "childlist" extra must hold a serialised ArrayList of VideoListBean;
		// getSerializableExtra returns null when it is absent, and the adapter reads this list
		// directly.
		allVideos = (ArrayList<VideoListBean>) getIntent().getSerializableExtra("childlist");
		titleTxt = getIntent().getStringExtra("foldername");
		// Names the subfolder under Videos/ used both as the lock destination and when looking up
		// existing thumbnails.
		outputFolderName = getIntent().getStringExtra("outputFolder");
		setTitle(titleTxt);
		tvTitle.setText(titleTxt);
		updateGridView();
	}

	private void addListener() {
		imageList.setOnItemClickListener(new GridView_itemClick());
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void loadAd() {
	}


	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// isHomePress is true after onStart and after every pause, so any pause finishes with
		// result 1234 unless the lock dialog cleared it first.
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}

		isHomePress = true;
	}

	
	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {

		super.onUserLeaveHint();
		// onUserLeaveHint fires when the user navigates away, for example with Home, and not for
		// dialogs shown over the activity; it sets the parent's isResume flag.
		isResume = true;
	}

	@Override
	protected void onStart() {

		super.onStart();
		isHomePress = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		isLock = true;
	}

	/**
	 * Clears every selection without deleting anything; the title falls back to the folder name.
	 */
	private void close_but_click() {
		for (VideoListBean bean : allVideos) {
			bean.setSelected(false);
			selectedVideos.remove(bean);
		}
		adapter.notifyDataSetChanged();
		setTitle(titleTxt);
		tvTitle.setText(titleTxt);
	}

	private void updateGridView() {
		if (adapter == null) {
			adapter = new ImageListAdapter(this);
			imageList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With 3 beans selected, the no_of_items_selected format string is filled with 3 for both the
	 * title and the TextView; with none, the folder name is shown.
	 */
	private void updateTitleTextView() {
		if (selectedVideos.size() > 0) {
			tvTitle.setText(String.format(getString(R.string.no_of_items_selected), selectedVideos.size()));
			setTitle(String.format(getString(R.string.no_of_items_selected), selectedVideos.size()));
		} else {
			setTitle(titleTxt);
			tvTitle.setText(titleTxt);
		}
	}

	/**
	 * Public and taking a View, this matches an XML onClick handler. With nothing selected it only
	 * shows a toast.
	 */
	public void videoLockClicked(View view) {
		if (selectedVideos.size() == 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_video_to_lock), Toast.LENGTH_SHORT).show();
		} else if (selectedVideos.size() > 0) {
			final String title = String.format(getString(R.string.you_are_selected_file_do_you_want_to_lock), selectedVideos.size());
			Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					new LockingTask().execute();
					// Cleared after the task starts, so the next pause does not finish the
					// activity with result 1234 while locking runs.
					isHomePress = false;
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {

					super.onNegativeActionClicked(fragment);
				}

			};

			((SimpleDialog.Builder) builder).message(getResources().getString(R.string.are_u_sure_u_want_to_lock) + " " + selectedVideos.size() + " " + getResources().getString(R.string.videos) + "  ?").positiveAction(getResources().getString(R.string.lock)).negativeAction(getResources().getString(R.string.cancel));
			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getSupportFragmentManager(), "a");
		}
	}

	/**
	 * Reads selectedVideos from the background thread, one item at a time, and reports progress
	 * text such as "2 of 5" through locking_items.
	 */
	class LockingTask extends AsyncTask<Void, String, Void> {
		int currentValue;

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < selectedVideos.size(); i++) {
				publishProgress(String.format(getString(R.string.locking_items), i + 1, selectedVideos.size()));
				VideoListBean bean = selectedVideos.get(i);
				GetImageFiles.createParentDirectorys();
				ContentValues values = new ContentValues();
				// The id is the current millis with the loop index appended; for example, millis
				// 5000 and i = 12 give "500012". It also serves as the stored file's name.
				String imageId = "" + System.currentTimeMillis() + i;
				values.put("fileid", imageId);
				values.put("filepath", outputFolderName);
				values.put("filename", bean.getFilename());
				values.put("duration", bean.getDuration());
				values.put("filesize", bean.getFilesize());
				values.put("type", "video");
				values.put("TAG", GETTAG);
				// Destination is the source's storage root +
				// "/.GalleryLocker/Videos/<outputFolder>/<id>", with no extension; the same path
				// is saved as thumbnailpath.
				File outFile = new File(GetVideoFiles.getFileLocation(bean.getFolderName()) + "/." + "GalleryLocker" + "/" + "Videos/" + outputFolderName + "/" + imageId);
				values.put("thumbnailpath", outFile.getAbsolutePath());
				try {
					// A row is inserted only if the move does not throw; on an IOException the
					// video stays where it was, with its media-store entry.
					fileUtils.moveFile(bean.getFolderName(), outFile.getAbsolutePath());
					dbCommunicator.insertvalues(values, "lockedfiles");
				} catch (IOException e1) {
					e1.printStackTrace();
					continue;
				}
				// Remove the original entry from the media store; a delete that throws is not tried
				// again
				boolean isDeleted = false;
				// This loop runs at most once: it either marks the row deleted or breaks on an
				// exception. Paths containing a single quote are skipped, because the selection
				// string wraps the path in quotes, so their media-store rows remain.
				while (!isDeleted) {
					Common.logI("ImageChildListActivity", "@@@@@@@@@@@@@ above kitkat");
					try {
						if (!bean.getFolderName().contains("'")) {
							getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=" + "'" + bean.getFolderName() + "'", null);
						}
						isDeleted = true;
					} catch (Exception e) {
						break;
					}
				}
			}
			// After all items, one broadcast asks the system to rescan external storage: KitKat
			// and later use a scan-file intent on the storage root, older versions a media-mounted
			// intent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File f = Environment.getExternalStorageDirectory();
				Uri contentUri = Uri.fromFile(f);
				intent.setData(contentUri);
				sendBroadcast(intent);

			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(VideoChildListActivity.this, getString(R.string.successfully_locked), Toast.LENGTH_SHORT).show();
			setResult(1111, new Intent());
			finish();
			isLock = true;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = new ProgressDialog(VideoChildListActivity.this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage.setText(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);

		}

		@Override
		protected void onProgressUpdate(String... values) {
			// onPause dismisses and nulls progressDialog, so updates after a pause are dropped.
			// The custom content view shows its own message text.
			if (progressDialog != null) {
				((TextView) progressDialog.findViewById(R.id.tvPdMessage)).setText(values[0]);
			}
		}

	}

	/**
	 * The button's tag must parse as an integer: 1 means select all next, and any other value
	 * means unselect all. The list is cleared before adding, so repeated select-all never
	 * duplicates beans.
	 */
	public void selectAllClicked(View view) {
		ImageButton imgBtn = (ImageButton) view;
		if (Integer.parseInt(imgBtn.getTag().toString()) == 1) {
			selectedVideos.clear();
			for (VideoListBean bean : allVideos) {
				bean.setSelected(true);
				selectedVideos.add(bean);
			}
			imgBtn.setTag(2);
			imgBtn.setImageResource(R.drawable.unselect_all);
		} else {
			for (VideoListBean bean : allVideos) {
				bean.setSelected(false);
				selectedVideos.remove(bean);
			}
			imgBtn.setTag(1);
			imgBtn.setImageResource(R.drawable.select_all);
		}
		adapter.notifyDataSetChanged();
		updateTitleTextView();
	}

	class GridView_itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			VideoListBean bean = allVideos.get(position);
			ImageView indicatorImg = (ImageView) view.findViewById(R.id.indicatorImg);
			if (bean.isSelected()) {
				bean.setSelected(false);
				indicatorImg.setVisibility(View.GONE);
				selectedVideos.remove(bean);
				updateTitleTextView();
			} else {
				bean.setSelected(true);
				indicatorImg.setVisibility(View.VISIBLE);
				selectedVideos.add(bean);
				updateTitleTextView();
			}

		}

	}

	/**
	 * Reads allVideos directly, so changing the list or a bean's selected flag needs
	 * notifyDataSetChanged to redraw the grid.
	 */
	public class ImageListAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public Activity context;

		public ImageListAdapter(Activity context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return allVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return allVideos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A view holder is created only for a newly inflated cell; recycled cells reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.videochildlist_items, null);
				holder.imgView = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.indicatorImg = (ImageView) convertView.findViewById(R.id.indicatorImg);
				holder.title = (TextView) convertView.findViewById(R.id.titleTxt);
				holder.duration = (TextView) convertView.findViewById(R.id.timeTxt);
				holder.fileSize = (TextView) convertView.findViewById(R.id.filesizeTxt);
				// Selecting the title TextView lets a marquee ellipsize in the layout scroll.
				holder.title.setSelected(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VideoListBean bean = allVideos.get(position);
			holder.title.setText(bean.getFilename());
			holder.duration.setText(bean.getDuration());
			holder.fileSize.setText(bean.getFilesize());
			Common.logI("ImageChildListActivity", "@@@@@@@@@@@ bean.getFolderName()::" + bean.getFolderName());
			String parentPath = GetVideoFiles.getFileLocation(bean.getFolderName());
			// A thumbnail saved under the locked folder is decoded on the UI thread. Otherwise,
			// mp4 and 3gp files go to BitmapUtils, and other files get an icon chosen by
			// extension.
			if (new File(parentPath + "/." + "GalleryLocker" + "/" + "Videos/" + outputFolderName + "/" + bean.getThumbnailpath()).exists()) {
				holder.imgView.setImageBitmap(BitmapFactory.decodeFile(parentPath + "/." + "GalleryLocker" + "/" + "Videos/" + outputFolderName + "/" + bean.getThumbnailpath()));
			} else {
				if (isSupportedVideo(bean.getFolderName())) {
					Common.logI("ImageChildListActivity", "@@@@@@@@@@@ true bean.getFolderName()::" + bean.getFolderName());
					bitmapUtils.loadBitmap(VideoChildListActivity.this, bean.getFolderName(), holder.imgView);
				} else {
					// The extension is the text after the last dot, lower-cased; "/x/clip.MKV"
					// gives "mkv", which maps to ic_image, while ".webm" falls through to
					// ic_video_back. A path with no dot yields the whole path.
					String fileExtn = bean.getFolderName().substring(bean.getFolderName().lastIndexOf(".") + 1, bean.getFolderName().length()).toLowerCase();
					if (fileExtn.equals("avi")) {
						holder.imgView.setImageResource(R.drawable.ic_image);
					} else if (fileExtn.equals("mkv")) {
						holder.imgView.setImageResource(R.drawable.ic_image);
					}else if (fileExtn.equals("mpeg4")) {
						holder.imgView.setImageResource(R.drawable.ic_image);
					} else {
						holder.imgView.setImageResource(R.drawable.ic_video_back);
					}
				}
			}
			if (bean.isSelected()) {
				holder.indicatorImg.setVisibility(View.VISIBLE);
			} else {
				holder.indicatorImg.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Suffix checks cover only all-lower or all-upper case, so "clip.Mp4" is not treated as
		 * supported. No dot is required, so a name ending "xmp4" also matches.
		 */
		private boolean isSupportedVideo(String path) {
			boolean bool = false;
			if (path.endsWith("mp4") || path.endsWith("MP4") || path.endsWith("3gp") || path.endsWith("3GP")) {
				bool = true;
			} else {
				bool = false;
			}
			return bool;
		}

		private class ViewHolder {
			ImageView imgView, indicatorImg;
			TextView title, duration, fileSize;

		}
	}

	private void loadSavePrefUser() {
		// Reads the "check_password_type" preference, defaulting to 0 when unset.
		GETTAG = EPreferences.getInstance(VideoChildListActivity.this).getPreferencesInt("check_password_type", 0);
	}

	@Override
	public void onClick(View v) {
		// Back finishes without setting a result; btnDelete only clears the current selection.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			isLock = true;
			break;
		case R.id.btnDelete:
			close_but_click();
			break;
		default:
			break;
		}
	}
}
