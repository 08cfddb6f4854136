/*
 * Shows image folders as a grid of tiles, each with a folder name, a file count and the first file
 * as its cover. On create, init sizes the columns from the screen width and device class. An
 * AsyncTask then shows a progress dialog while prepareData groups the file paths from
 * GetImageFiles into one bean per folder, and updateGridView binds or refreshes the adapter over
 * that shared list. Tapping a tile sends the folder's child list to ImageChildListActivity for a
 * result. Result code 1234 from that screen, or from leaving through the home key, is passed back
 * up and ends this screen, while 1111 only ends it.
 */
package com.obleria.imagevideosafelocker.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.obleria.imagevideosafelocker.commonutils.Utility;
import android.util.Log;
import com.obleria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.obleria.imagevideosafelocker.image.datasources.AllImageListBean;
import com.obleria.imagevideosafelocker.image.datasources.ImageListBean;
import com.obleria.imagevideosafelocker.image.utils.GetImageFiles;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ImageListActivity extends TopParentActivity implements
		View.OnClickListener {
	private GridView imageGrid;

	private TextView tvAddImageFolder;

	private ProgressDialog progressDialog;

	/**
	 * True while leaving the app should close this screen; onStart sets it, and the grid click
	 * clears it so that launching the child screen, which also triggers onUserLeaveHint, does not
	 * finish this one.
	 */
	private boolean isHomePress;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	/**
	 * Side of a tile's square image in pixels, computed once in init and read by every getView
	 * call.
	 */
	private int imageWidth;
	ProgressView progressWheel;

	private GetImageFiles getImageFiles;

	private ArrayList<String> allFolders;

	private ArrayList<String> allFiles;

	/**
	 * One bean per folder, filled on the background thread by prepareData and read by the adapter
	 * and click listener on the UI thread; the same list object is kept so the adapter sees
	 * reloads.
	 */
	private ArrayList<AllImageListBean> allImages = new ArrayList<AllImageListBean>();

	private ImageListAdapter adapter;

	private String folderName;

	private DisplayMetrics displayMetrics;

	private Handler handler = new Handler();
	private int deviceModel;
	private int spaceValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLock = true;
		setContentView(R.layout.imagelist_activity);
		bindView();
		init();
		addListener();
		loadAd();

	}

	private void bindView() {
		imageGrid = (GridView) findViewById(R.id.imageGrid);
		tvAddImageFolder = (TextView) findViewById(R.id.tvAddImageFolder);
	}

	private void init() {
		// Destination folder name, passed on unchanged to the child screen as outputFolder.
		folderName = getIntent().getStringExtra("folder");

		// RGB_565 uses two bytes per pixel and power-of-two sampling shrinks large files, so more
		// decoded covers fit in the memory cache.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image)
				.showImageForEmptyUri(R.drawable.ic_image)
				.showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		getImageFiles = new GetImageFiles();
		// The task's background work starts after this call, while the column width below is set
		// before any data reaches the grid.
		new loading_task().execute();

		deviceModel = Common.getDeviceModel(ImageListActivity.this);
		displayMetrics = new DisplayMetrics();
		ImageListActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		// Device class 1, 2 or 3 splits the width into 2, 3 or 4 columns; any other value leaves
		// imageWidth at 0.
		if (deviceModel == 1)
			imageWidth = displayMetrics.widthPixels / 2;
		else if (deviceModel == 2)
			imageWidth = displayMetrics.widthPixels / 3;
		else if (deviceModel == 3)
			imageWidth = displayMetrics.widthPixels / 4;

		// A quarter of each column becomes spacing: with a 1080-pixel screen and class 2, the
		// column is 360, spaceValue is 90, the tile is 270 and the vertical gap is 45.
		spaceValue = imageWidth / 4;
		imageWidth = imageWidth - spaceValue;

		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue / 2);
	}

	private void addListener() {
		imageGrid.setOnItemClickListener(new GridItemClickListener());

		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void loadAd() {
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The dialog is dropped here so it is not left showing; onPostExecute checks for null
		// before dismissing it.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;

		// Only a leave with isHomePress set closes the screen and reports 1234 to the caller; the
		// flag is set true again afterwards, so the next leave also closes it.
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
		isHomePress = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cached cover bitmaps are freed whenever the screen is hidden and are decoded again on
		// return.
		imageLoader.clearMemoryCache();
	}

	/**
	 * Runs prepareData off the UI thread between a non-cancelable progress dialog and a grid
	 * refresh; onPostExecute runs on the UI thread, so the adapter is bound only after the list is
	 * filled.
	 */
	private class loading_task extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ImageListActivity.this,
					R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();

			progressDialog.setContentView(R.layout.progress_dialog);

			TextView tvPdMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();

			tvPdMessage.setText(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			updateGridView();
		}

		@Override
		protected Void doInBackground(Void... params) {
			prepareData();
			return null;
		}
	}

	/**
	 * Rebuilds allImages from scratch: one bean per folder path in allFolders order, then each
	 * file appended to the bean at its parent folder's index, which requires each file's parent to
	 * match a folder path exactly.
	 */
	private void prepareData() {
		allFiles = getImageFiles.getFileList();
		allFolders = getImageFiles.getAllFolders();
		allImages.clear();
		for (String folderName : allFolders) {
			AllImageListBean values = new AllImageListBean();
			// Keeps only the last path segment, so /sdcard/Pics becomes Pics.
			values.setFoldername(folderName.substring(folderName
					.lastIndexOf("/") + 1));
			values.setChildList(new ArrayList<ImageListBean>());
			allImages.add(values);
		}
		for (String fileName : allFiles) {
			File file = new File(fileName);
			ImageListBean values = new ImageListBean();
			// The full file path is stored in the folder-name field; the cover loader and the log
			// in getView read it from there.
			values.setFolderName(fileName);
			// Drops the extension and every slash: /sdcard/Pics/a.jpg gives
			// /.thumbnails/sdcardPicsa.
			values.setThumbnailpath("/.thumbnails/"
					+ fileName.substring(0, fileName.lastIndexOf("."))
					.replace("/", ""));
			values.setFilename(file.getName());
			allImages.get(allFolders.indexOf(file.getParent())).getChildList()
			.add(values);
		}

	}

	private void updateGridView() {
		// Creates the adapter on the first load and only notifies it on later ones, since it reads
		// allImages directly.
		if (allImages != null && allImages.size() > 0) {
			if (adapter == null) {
				adapter = new ImageListAdapter(ImageListActivity.this);
				imageGrid.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			tvAddImageFolder.setVisibility(View.GONE);
		} else {
			tvAddImageFolder.setVisibility(View.VISIBLE);
		}
	}

	private class ImageListAdapter extends BaseAdapter {
		private class ViewHolder {
			TextView txtFolder;
			TextView folderImageSize;
			RelativeLayout overall_relative_parent;
			RelativeLayout overall_relative_parent_overlay;
			RelativeLayout image_relative_parent;
			ImageView imgView1;
		}

		public LayoutInflater inflater = null;

		public ImageListAdapter(Activity activity) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return allImages.size();
		}

		@Override
		public Object getItem(int pos) {
			return allImages.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Item ids are not used; the click listener looks items up by position.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			final AllImageListBean data;
			View vi = convertView;
			final ViewHolder holder;

			// A newly inflated row keeps its child views in a ViewHolder tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.imagelist_folder_items, null);

				holder.overall_relative_parent = (RelativeLayout) vi.findViewById(R.id.overall_relative_parent);

				holder.image_relative_parent = (RelativeLayout) vi.findViewById(R.id.image_relative_parent);

				holder.imgView1 = (ImageView) vi.findViewById(R.id.imageview1);

				holder.txtFolder = (TextView) vi.findViewById(R.id.folderNameDisplay);
				holder.folderImageSize = (TextView) vi.findViewById(R.id.folderImageSize);

				holder.overall_relative_parent_overlay = (RelativeLayout) vi.findViewById(R.id.overall_relative_parent_overlay);

				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			data = allImages.get(pos);

			holder.txtFolder.setText(data.getFoldername() + "");
			holder.folderImageSize.setText(data.getChildList().size() + "");
			holder.txtFolder.setSelected(true);

			// Tiles are 20 percent taller than wide to leave room for the labels: a 270-pixel tile
			// gets a 324-pixel frame.
			int extraHeight = (int) (imageWidth + (imageWidth * 0.20));
			holder.overall_relative_parent.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent.getLayoutParams().height = extraHeight;

			holder.overall_relative_parent_overlay.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent_overlay.getLayoutParams().height = extraHeight;

			holder.image_relative_parent.getLayoutParams().width = imageWidth;
			holder.image_relative_parent.getLayoutParams().height = imageWidth;

			holder.imgView1.getLayoutParams().width = imageWidth;
			holder.imgView1.getLayoutParams().height = imageWidth;

			for (int i = 0; i < data.getChildList().size(); i++) {
				Log.d("folder",
						"value of all folder:::::"
								+ data.getChildList().get(i).getFolderName());
			}

			// The folder's first file is its cover, so this step reads a non-empty child list.
			imageLoader.displayImage("file://" + data.getChildList().get(0)
					.getFolderName(), holder.imgView1, options);

			holder.overall_relative_parent_overlay.setVisibility(View.GONE);
			// A new listener is set on each bind so that it refers to this row's holder.
			vi.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN: {
						// Briefly show the pressed overlay
						holder.overall_relative_parent_overlay.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								holder.overall_relative_parent_overlay.setVisibility(View.GONE);
							}
						}, 100L);

						break;
					}
					}
					// Returning false leaves the event unconsumed, so the grid still delivers the
					// item click.
					return false;
				}
			});

			return vi;
		}
	}

	private class GridItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Cleared before startActivityForResult so the onUserLeaveHint that the launch
			// triggers does not finish this screen.
			isHomePress = false;

			AllImageListBean data = allImages.get(position);
			Intent intent = new Intent(ImageListActivity.this, ImageChildListActivity.class);

			// The child beans travel in the intent as a serializable list.
			intent.putExtra("childlist", data.getChildList());
			intent.putExtra(Utility.FOLDER_KEY, "MAIN");
			intent.putExtra("foldername", data.getFoldername());

			intent.putExtra("outputFolder", folderName);

			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 closes only this screen; 1234 is also passed on, so each screen in the chain closes
		// in turn.
		if (resultCode == 1111) {
			finish();
		}
		if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
	}

	// ClickEvent
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			isLock = true;
			finish();
			break;
	}
    }
}
