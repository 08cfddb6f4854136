/*
 * Scans storage for videos in an AsyncTask behind a progress dialog that can't be cancelled,
 * groups them by parent folder into allVideos, and shows one grid cell per folder. onCreate runs
 * bindView, init and addListener in that order. A tapped folder starts VideoChildListActivity for
 * a result. The result codes that come back, together with Home being detected in onUserLeaveHint,
 * decide whether this screen and its callers close.
 */
package com.obleria.imagevideosafelocker.video.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.Common;
import com.obleria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.obleria.imagevideosafelocker.video.datasources.AllVideoListBean;
import com.obleria.imagevideosafelocker.video.datasources.VideoListBean;
import com.obleria.imagevideosafelocker.video.utils.BitmapUtils;
import com.obleria.imagevideosafelocker.video.utils.GetVideoFiles;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;

/**
 * The phone's video folders with their counts; a tap opens the folder's videos to pick and lock
 * into the hidden folder named by the "folder" extra.
 */
public class VideoListActivity extends TopParentActivity implements View.OnClickListener {
	private GridView imageGrid;
	private TextView tvAddVideoFolder;
	private ProgressDialog progressDialog;
	/**
	 * Set to true in onStart and again at the end of onUserLeaveHint; only a grid tap sets it to
	 * false.
	 */
	private boolean isHomePress;
	private GetVideoFiles getVideoFiles;
	private BitmapUtils bitmapUtils;
	/**
	 * Filled by prepareData on the background thread. The adapter reads it only after
	 * onPostExecute has called updateGridView.
	 */
	private ArrayList<AllVideoListBean> allVideos = new ArrayList<AllVideoListBean>();
	private ImageListAdapter adapter;
	/**
	 * Name of the hidden target folder; it is only passed on to VideoChildListActivity as
	 * outputFolder.
	 */
	private String folderName;
	/**
	 * Column width in pixels after the spacing is taken off. It is set only for device classes 1,
	 * 2 and 3.
	 */
	private int imageWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLock = true;
		setContentView(R.layout.videolist_activity);
		bindView();
		init();
		addListener();
	}

	private void bindView() {
		imageGrid = (GridView) findViewById(R.id.imageGrid);
		tvAddVideoFolder = (TextView) findViewById(R.id.tvAddVideoFolder);
	}

	private void init() {
		folderName = getIntent().getStringExtra("folder");
		getVideoFiles = new GetVideoFiles();
		bitmapUtils = new BitmapUtils(this);
		// Starting the scan before imageWidth is computed below does no harm. getView, the only
		// reader of imageWidth, runs after onPostExecute, and onPostExecute is posted to the UI
		// thread, so it can't run before onCreate returns.
		new loading_task().execute();

		// Columns as in ImageListActivity: 2, 3 or 4 by device class, a quarter of each as spacing.
		int deviceModel = Common.getDeviceModel(this);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Example: for a screen 1080 pixels wide of class 2, 1080/3 = 360, the spacing is 360/4 =
		// 90, the column is 270 and the vertical spacing is 45.
		if (deviceModel == 1)
			imageWidth = displayMetrics.widthPixels / 2;
		else if (deviceModel == 2)
			imageWidth = displayMetrics.widthPixels / 3;
		else if (deviceModel == 3)
			imageWidth = displayMetrics.widthPixels / 4;
		int spaceValue = imageWidth / 4;
		imageWidth = imageWidth - spaceValue;
		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue / 2);
	}

	private void addListener() {
		imageGrid.setOnItemClickListener(new GridItemClickListener());
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (progressDialog != null)
			progressDialog.dismiss();
		// Set to null here, so the null check in onPostExecute skips a dialog that has already
		// been dismissed.
		progressDialog = null;
		// Left by Home (not by opening a folder): 1234 closes the callers too.
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}
		isHomePress = true;
		isResume = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isLock = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Coming back from VideoChildListActivity passes through onStart, which turns Home
		// detection back on after the tap turned it off.
		isHomePress = true;
	}

	/**
	 * Runs prepareData off the UI thread. onPreExecute and onPostExecute run on the UI thread and
	 * create and dismiss the dialog.
	 */
	private class loading_task extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(VideoListActivity.this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
			((ProgressView) progressDialog.findViewById(R.id.progress_wheel)).start();
			tvPdMessage.setText(getString(R.string.loading));
			// Because it can't be cancelled, the back key can't close it during the scan. Only
			// onPostExecute or onUserLeaveHint dismiss it.
			progressDialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			prepareData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			updateGridView();
		}
	}

	/**
	 * One AllVideoListBean per folder, in the order of getAllFolders(); each video's bean carries
	 * its full path as folderName, as VideoChildListActivity reads it.
	 */
	private void prepareData() {
		// getFileList must run first, because getAllFolders reuses the fileList it leaves behind.
		// Both lists therefore come from one scan.
		ArrayList<String> allFiles = getVideoFiles.getFileList();
		ArrayList<String> allFolders = getVideoFiles.getAllFolders();
		allVideos.clear();
		for (String folder : allFolders) {
			AllVideoListBean values = new AllVideoListBean();
			// Keeps only the last path segment; for example, /storage/emulated/0/DCIM/Camera gives
			// Camera.
			values.setFoldername(folder.substring(folder.lastIndexOf("/") + 1));
			values.setChildList(new ArrayList<VideoListBean>());
			allVideos.add(values);
		}
		for (String fileName : allFiles) {
			File file = new File(fileName);
			VideoListBean values = new VideoListBean();
			values.setFolderName(fileName);
			values.setFilename(file.getName());
			// Each video file is opened here to read its duration; this happens on the background
			// thread.
			values.setDuration(GetVideoFiles.getDuration(fileName));
			values.setFilesize(GetVideoFiles.getFileSize(fileName));
			// allFolders and allVideos share indexes, so indexOf on the file's parent picks that
			// folder's bean. The result is never -1, because every folder in the list was taken
			// from the parent of a file in this same list.
			allVideos.get(allFolders.indexOf(file.getParent())).getChildList().add(values);
		}
	}

	private void updateGridView() {
		// When no videos are found, no adapter is set and the empty-state text is shown instead of
		// the grid.
		if (allVideos.size() > 0) {
			// The adapter reads allVideos directly, so a later update only needs a notify.
			if (adapter == null) {
				adapter = new ImageListAdapter(this);
				imageGrid.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			tvAddVideoFolder.setVisibility(View.GONE);
		} else {
			tvAddVideoFolder.setVisibility(View.VISIBLE);
		}
	}

	private class ImageListAdapter extends BaseAdapter {
		private class ViewHolder {
			TextView txtFolder, tvfolderImageSize;
			RelativeLayout overall_relative_parent, overall_relative_parent_overlay, image_relative_parent;
			ImageView imgView1;
		}

		private LayoutInflater inflater;

		public ImageListAdapter(Activity activity) {
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return allVideos.size();
		}

		@Override
		public Object getItem(int pos) {
			return allVideos.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Items have no stable ids; the click handler works by position.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell looks up its views once and keeps them in convertView's tag. BitmapUtils
			// tags imgView1, not convertView, so the two tags don't clash.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.videolist_items, null);
				holder.overall_relative_parent = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent);
				holder.overall_relative_parent_overlay = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent_overlay);
				holder.image_relative_parent = (RelativeLayout) convertView.findViewById(R.id.image_relative_parent);
				holder.imgView1 = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.txtFolder = (TextView) convertView.findViewById(R.id.folderNameDisplay);
				holder.tvfolderImageSize = (TextView) convertView.findViewById(R.id.tvfolderImageSize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The get(0) below needs a non-empty child list. That holds because each folder was
			// found as the parent of at least one video.
			AllVideoListBean data = allVideos.get(pos);
			holder.txtFolder.setText(data.getFoldername());
			holder.tvfolderImageSize.setText(String.valueOf(data.getChildList().size()));
			holder.txtFolder.setSelected(true);

			// Cells are 20% taller than wide, leaving room for the labels.
			int extraHeight = (int) (imageWidth + (imageWidth * 0.20));
			// Sizes are set on every bind, since they come from imageWidth. For a width of 270 the
			// cell is 270 by 324 and the image is 270 by 270.
			holder.overall_relative_parent.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent.getLayoutParams().height = extraHeight;
			holder.overall_relative_parent_overlay.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent_overlay.getLayoutParams().height = extraHeight;
			holder.image_relative_parent.getLayoutParams().width = imageWidth;
			holder.image_relative_parent.getLayoutParams().height = imageWidth;
			holder.imgView1.getLayoutParams().width = imageWidth;
			holder.imgView1.getLayoutParams().height = imageWidth;
			holder.overall_relative_parent_overlay.setVisibility(View.GONE);

			// The first video's frame is the folder's cover.
			bitmapUtils.loadBitmap(VideoListActivity.this, data.getChildList().get(0).getFolderName(), holder.imgView1);
			return convertView;
		}
	}

	private class GridItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Keeps onUserLeaveHint from finishing this screen while the folder opens.
			isHomePress = false;
			AllVideoListBean data = allVideos.get(position);
			Intent intent = new Intent(VideoListActivity.this, VideoChildListActivity.class);
			// The ArrayList goes in as a Serializable extra, which is why VideoListBean carries a
			// serialVersionUID.
			intent.putExtra("childlist", data.getChildList());
			intent.putExtra("foldername", data.getFoldername());
			intent.putExtra("outputFolder", folderName);
			// Request code 0 is not checked in onActivityResult; only the result code is used
			// there.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 (locked) closes this screen; 1234 (Home) is passed up as well.
		if (resultCode == 1111) {
			finish();
		}
		if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			isLock = true;
			finish();
			break;
		default:
			break;
		}
	}
}
