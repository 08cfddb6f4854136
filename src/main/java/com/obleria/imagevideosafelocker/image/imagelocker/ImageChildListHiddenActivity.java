/*
 * Lists the hidden images of one folder from lockedfiles and shows them from their stored files.
 * The list is reloaded from the database on each onStart, so rows added by the pick screen it
 * opens appear on return. Tapping an image opens the viewer on the whole list at that position,
 * and the add button or empty-state text opens the pick screen with the folder name. isHomePress
 * marks pauses this screen did not cause, which finish it with 1234, and a 1234 from a child
 * screen is passed up the same way.
 */
package com.obleria.imagevideosafelocker.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.obleria.imagevideosafelocker.image.datasources.ImageListBean;

import java.util.ArrayList;

/**
 * The hidden images of one folder: lockedfiles rows of type image whose filepath is the folder
 * name and whose TAG is the stored password type.
 */
public class ImageChildListHiddenActivity extends TopParentActivity implements View.OnClickListener {

	private GridView imageList;
	private TextView tvTitle, tvAddImage;
	private ImageListAdapter adapter;
	/**
	 * Created once and refilled in place, so the adapter always reads the same list.
	 */
	private ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
	private DBCommunicator dbCommunicator;
	private String titleTxt;
	/**
	 * isRestoreClick records that the viewer was opened from the grid, for onResume to see.
	 */
	private boolean isHomePress, isRestoreClick = false;
	private int GETTAG;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagechildlist_hidden_activity);
		bindView();
		init();
		addListener();
		loadSavePrefUser();
	}

	private void bindView() {
		imageList = (GridView) findViewById(R.id.imageList);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvAddImage = (TextView) findViewById(R.id.tvAddImage);
	}

	private void init() {
		dbCommunicator = new DBCommunicator(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image)
				.showImageForEmptyUri(R.drawable.ic_image)
				.showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// titleTxt must be set here, before onStart queries by it; a missing extra makes
		// String.valueOf give "null", which the query then matches as the folder name.
		setTitle(titleTxt = getIntent().getStringExtra("foldername"));
		tvTitle.setText(titleTxt);
	}

	private void addListener() {
		imageList.setOnItemClickListener(new GridView_itemClick());
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnAddImage).setOnClickListener(this);
		tvAddImage.setOnClickListener(this);
	}

	private void loadSavePrefUser() {
		// onCreate finishes before onStart, so the first query already uses the stored type.
		GETTAG = EPreferences.getInstance(this).getPreferencesInt("check_password_type", 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isLock = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Left by anything this screen did not start itself (e.g. Home): 1234 closes the stack.
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}
		// Re-armed, so the next pause this screen did not cause finishes it.
		isHomePress = true;
	}

	@Override
	public void onResume() {
		// A viewer opened from the grid does not relock this screen on return.
		if (isRestoreClick) {
			// Cleared before super.onResume, so the inherited onResume runs with isResume false on
			// this return.
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-armed on each start; only the add and grid handlers clear it before opening a child
		// screen.
		isHomePress = true;
		// Reloaded on every start so images locked from the phone screens appear on return.
		loadHiddenFilesFromDB();
		updateGridView();
	}

	private void loadHiddenFilesFromDB() {
		// Emptied first, so reloading on each start never doubles the rows.
		allImages.clear();
		// Uses DBCommunicator's helper, so it reads the same database the lock screen writes to.
		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select * from lockedfiles where type=? and filepath=? and TAG=?",
					new String[] { "image", String.valueOf(titleTxt), String.valueOf(GETTAG) });
			while (cursor.moveToNext()) {
				// The folder's own row (made with the folder) has an empty file name.
				if (TextUtils.isEmpty(cursor.getString(2)))
					continue;
				ImageListBean bean = new ImageListBean();
				// Columns are read by position in DBHelper's order: 0 fileid, 1 filepath, 2
				// filename, 3 thumbnailpath.
				bean.setFileid(cursor.getString(0));
				bean.setFolderName(cursor.getString(1));
				bean.setFilename(cursor.getString(2));
				bean.setThumbnailpath(cursor.getString(3));
				allImages.add(bean);
			}
			cursor.close();
			// The database is closed after each load and reopened by the next getReadableDatabase;
			// an exception before here skips both closes and leaves allImages partly filled.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateGridView() {
		if (adapter == null) {
			adapter = new ImageListAdapter(this);
			imageList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The add text shows only while the folder has no images.
		tvAddImage.setVisibility(allImages.size() > 0 ? View.GONE : View.VISIBLE);
	}

	private void addFromPhoneImageClicked() {
		// Cleared so that the pause caused by opening the pick screen does not finish this one.
		isHomePress = false;
		isLoaded = false;
		Intent i = new Intent(this, ImageListActivity.class);
		i.putExtra("folder", titleTxt);
		startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1234: a child screen was left via Home, so this one closes too.
		if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			isLock = true;
			break;
		case R.id.btnAddImage:
		case R.id.tvAddImage:
			addFromPhoneImageClicked();
			break;
		default:
			break;
		}
	}

	private class GridView_itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Cleared for the same reason as the add handler, and isRestoreClick lets onResume
			// tell this return apart.
			isHomePress = false;
			isRestoreClick = true;
			Intent intent = new Intent(ImageChildListHiddenActivity.this, ImageViewerActivity.class);
			// The list goes as a Serializable extra, which ImageListBean supports.
			intent.putExtra("childlist", allImages);
			intent.putExtra("position", position);
			startActivityForResult(intent, 0);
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
			// Recycled cells are reused, and resetViewBeforeLoading clears their old picture
			// before the new one loads.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.imagechildlist_items, null);
			// thumbnailpath holds the hidden file's absolute path.
			imageLoader.displayImage("file://" + allImages.get(position).getThumbnailpath(),
					(ImageView) convertView.findViewById(R.id.imageview1), options);
			return convertView;
		}
	}
}
