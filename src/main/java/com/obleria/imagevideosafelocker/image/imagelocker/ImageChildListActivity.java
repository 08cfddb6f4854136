/*
 * Shows a grid of the phone images passed in the childlist extra and lets the user toggle them
 * into selectedImages by tap or by the select-all button. On the lock button, a confirm dialog
 * starts LockingTask, which moves each file under the hidden tree, inserts a lockedfiles row
 * tagged with the stored password type and drops its media-store entry. The screen then finishes
 * with result 1111, while a pause not caused by locking finishes it with 1234. Both lists share
 * the same bean objects, whose selected flag drives each cell's tick mark.
 */
package com.obleria.imagevideosafelocker.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.FileUtils;
import com.obleria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.obleria.imagevideosafelocker.image.datasources.ImageListBean;
import com.obleria.imagevideosafelocker.image.utils.GetImageFiles;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The phone images of one folder (each bean's folderName is the file's full path), to pick and
 * lock into the hidden folder named by the "outputFolder" extra.
 */
public class ImageChildListActivity extends TopParentActivity implements View.OnClickListener {
	private GridView imageList;
	private ImageListAdapter adapter;
	/**
	 * selectedImages holds the very beans of allImages, so a selected flag changed through one
	 * list is seen in the other.
	 */
	private ArrayList<ImageListBean> selectedImages, allImages;
	private TextView tvTitle;
	/**
	 * titleTxt is the folder name shown while nothing is selected; outputFolderName is the hidden
	 * folder that receives the files and becomes each new row's filepath.
	 */
	private String titleTxt, outputFolderName;
	/**
	 * Armed in onStart and after each onPause; only a confirmed lock clears it.
	 */
	private boolean isHomePress;
	private ProgressDialog progressDialog;
	private DBCommunicator dbCommunicator;
	private FileUtils fileUtils;
	/**
	 * Password type read in loadSavePrefUser and written to each new row's TAG column.
	 */
	private int GETTAG;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagechildlist_activity);
		selectedImages = new ArrayList<ImageListBean>();
		isLock = true;
		// bindView must run before init, which writes to tvTitle and sets the grid's adapter.
		bindView();
		init();
		addListener();
		loadSavePrefUser();
	}

	private void bindView() {
		imageList = (GridView) findViewById(R.id.imageList);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@SuppressWarnings("unchecked")
	private void init() {
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();
		// Power-of-two sampling and RGB_565 cut the memory per thumbnail; ic_image shows while
		// loading, for an empty uri and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image)
				.showImageForEmptyUri(R.drawable.ic_image)
				.showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Without this extra, allImages is null and the adapter's first getCount throws
		// NullPointerException.
		allImages = (ArrayList<ImageListBean>) getIntent().getSerializableExtra("childlist");
		titleTxt = getIntent().getStringExtra("foldername");
		outputFolderName = getIntent().getStringExtra("outputFolder");
		setTitle(titleTxt);
		tvTitle.setText(titleTxt);
		adapter = new ImageListAdapter(this);
		imageList.setAdapter(adapter);
	}

	private void addListener() {
		imageList.setOnItemClickListener(new GridView_itemClick());
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void loadSavePrefUser() {
		// Stored in each locked row's TAG column.
		GETTAG = EPreferences.getInstance(this).getPreferencesInt("check_password_type", 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed and dropped on every pause; onProgressUpdate and onPostExecute
		// check for null afterwards.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// Any pause not cleared by a lock finishes with 1234, so a Home press closes the stack.
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}
		// Re-armed, so the next pause without a new lock finishes the screen.
		isHomePress = true;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		isResume = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-armed on each start, so an earlier cleared state does not carry over to a later
		// pause.
		isHomePress = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isLock = true;
	}

	private void updateTitleTextView() {
		// Example: with three picked, both titles show no_of_items_selected formatted with 3; with
		// none picked, the folder name comes back.
		if (selectedImages.size() > 0) {
			tvTitle.setText(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
			setTitle(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
		} else {
			setTitle(titleTxt);
			tvTitle.setText(titleTxt);
		}
	}

	public void imageLockClicked(View view) {
		// An empty selection only shows a toast; no dialog opens and no task starts.
		if (selectedImages.size() == 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_image_to_lock), Toast.LENGTH_SHORT).show();
		} else {
			Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					// The task reads selectedImages directly while it runs, and its progress
					// dialog cannot be cancelled.
					new LockingTask().execute();
					// So the pause of the task's finish() keeps result 1111.
					isHomePress = false;
					super.onPositiveActionClicked(fragment);
				}
			};
			((SimpleDialog.Builder) builder).message(getResources().getString(R.string.are_u_sure_u_want_to_lock) + " " + selectedImages.size() + " " + getResources().getString(R.string.images) + "  ?").positiveAction(getResources().getString(R.string.lock)).negativeAction(getResources().getString(R.string.cancel));
			DialogFragment fragment = DialogFragment.newInstance(builder);
			// The tag a only names the fragment in the fragment manager.
			fragment.show(getSupportFragmentManager(), "a");
		}
	}

	/**
	 * Moves each selected image to <root>/.GalleryLocker/Images/<outputFolder>/<new id>, records it
	 * in lockedfiles and removes its media-store entry, then finishes with 1111.
	 */
	class LockingTask extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < selectedImages.size(); i++) {
				// Example: the second of five images publishes locking_items formatted with 2 and
				// 5.
				publishProgress(String.format(getString(R.string.locking_items), i + 1, selectedImages.size()));
				ImageListBean bean = selectedImages.get(i);
				GetImageFiles.createParentDirectorys();
				// Concatenated, so the id is unique for each image of one run.
				String imageId = "" + System.currentTimeMillis() + i;
				// The base directory is derived from the source path by getFileLocation; the
				// stored file is named by the id alone, without the original extension.
				File outFile = new File(GetImageFiles.getFileLocation(bean.getFolderName()) + "/." + "GalleryLocker" + "/" + "Images/" + outputFolderName + "/" + imageId);
				ContentValues values = new ContentValues();
				values.put("fileid", imageId);
				values.put("filepath", outputFolderName);
				values.put("filename", bean.getFilename());
				// thumbnailpath records the hidden file's absolute path, which the hidden grid
				// loads its pictures from.
				values.put("thumbnailpath", outFile.getAbsolutePath());
				values.put("type", "image");
				values.put("TAG", GETTAG);
				// The row is inserted only after the move returns; a failed move skips both the
				// row and the media-store delete for that image, and the loop goes on to the next.
				try {
					fileUtils.moveFile(bean.getFolderName(), outFile.getAbsolutePath());
					dbCommunicator.insertvalues(values, "lockedfiles");
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				try {
					// Removes the gallery entry by the file's old path so it stops appearing in
					// media queries; errors are only logged because the file has already moved.
					getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] { bean.getFolderName() });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(ImageChildListActivity.this, getString(R.string.successfully_locked), Toast.LENGTH_SHORT).show();
			// The result is set before finish so it reaches the caller; the pause that follows
			// keeps it, because isHomePress was cleared on confirm.
			setResult(1111, new Intent());
			finish();
			isLock = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the main thread before doInBackground starts, so the first progress update
			// finds it.
			progressDialog = new ProgressDialog(ImageChildListActivity.this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
			((ProgressView) progressDialog.findViewById(R.id.progress_wheel)).start();
			tvPdMessage.setText(getString(R.string.loading));
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The dialog is null once onPause has dropped it, so progress after a pause is
			// discarded.
			if (progressDialog != null) {
				((TextView) progressDialog.findViewById(R.id.tvPdMessage)).setText(values[0]);
			}
		}
	}

	/**
	 * The tag holds the state: 1 selects all next, 2 clears next.
	 */
	public void selectAllClicked(View view) {
		ImageButton imgBtn = (ImageButton) view;
		// The tag must parse as an int: 1 selects all, and any other value clears.
		if (Integer.parseInt(imgBtn.getTag().toString()) == 1) {
			// Clearing first keeps beans already picked by tap from being added twice.
			selectedImages.clear();
			for (ImageListBean bean : allImages) {
				bean.setSelected(true);
				selectedImages.add(bean);
			}
			imgBtn.setTag(2);
			imgBtn.setImageResource(R.drawable.unselect_all);
		} else {
			for (ImageListBean bean : allImages) {
				bean.setSelected(false);
			}
			selectedImages.clear();
			imgBtn.setTag(1);
			imgBtn.setImageResource(R.drawable.select_all);
		}
		adapter.notifyDataSetChanged();
		updateTitleTextView();
	}

	class GridView_itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ImageListBean bean = allImages.get(position);
			// remove finds the bean by identity, since ImageListBean has no equals of its own.
			bean.setSelected(!bean.isSelected());
			if (bean.isSelected()) {
				selectedImages.add(bean);
			} else {
				selectedImages.remove(bean);
			}
			// Only the tapped cell's tick changes; the grid is not redrawn.
			view.findViewById(R.id.indicatorImg).setVisibility(bean.isSelected() ? View.VISIBLE : View.GONE);
			updateTitleTextView();
		}
	}

	private class ImageListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ImageListAdapter(Activity context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return allImages.size();
		}

		@Override
		public Object getItem(int position) {
			return allImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; every item reports 0.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.imagechildlist_items, null);
			ImageListBean bean = allImages.get(position);
			// Here folderName holds the full file path, so the file scheme turns it into a loader
			// URI; resetViewBeforeLoading clears a recycled cell's old picture.
			imageLoader.displayImage("file://" + bean.getFolderName(), (ImageView) convertView.findViewById(R.id.imageview1), options);
			// Set on every bind, because a recycled cell keeps the previous item's tick.
			convertView.findViewById(R.id.indicatorImg).setVisibility(bean.isSelected() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			isLock = true;
			break;
		default:
			break;
		}
	}
}
