/*
 * Shows the hidden videos of one folder in a grid and lets the user delete, unlock or move a
 * selection of them. Rows come from the lockedfiles table, filtered by the folder name from the
 * intent and by the password-check type read from preferences. onCreate reads that type before
 * onStart runs the query, so the filter is set by the first load. allVideos backs the grid,
 * selectedVideos holds the picks, and the selecting flag switches item clicks between playing and
 * picking. Delete and unlock run in AsyncTasks and move runs in a Thread, all sharing one
 * progressDialog. isHomePress decides whether a pause closes the activity with result 1234.
 */
package com.obleria.imagevideosafelocker.video.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.CheckableRelativeLayout;
import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.FileUtils;
import com.obleria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.obleria.imagevideosafelocker.commonutils.Utils;
import com.obleria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.obleria.imagevideosafelocker.video.datasources.VideoListBean;
import com.obleria.imagevideosafelocker.video.utils.BitmapUtils;
import com.obleria.imagevideosafelocker.video.utils.GetVideoFiles;
import com.obleria.imagevideosafelocker.video.utils.OpenFilesInDefaultView;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.demo.RippleView;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ListView;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Back and edit clicks come in through onClick, and the ripple on the empty-folder placeholder
 * comes in through onComplete.
 */
public class VideoChildListHiddenActivity extends TopParentActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {

	private LinearLayout llAddVideo,llEditVideoLock;
	/**
	 * True while not in selection mode; the edit button flips it together with selecting.
	 */
	private boolean FLAG = true;
	/**
	 * Set by any grid item click and cleared in the next onResume.
	 */
	private boolean isRestoreClick = false;
	ImageButton deleteBut, moveBut, unLockImageBut, selectAllBut,
			addFromPhoneBut, addFromCameraBut;
	MenuItem editBut, cancelBut;
	DBCommunicator dbCommunicator;
	GridView imageList;
	/**
	 * While true, item clicks toggle selection and rows show their indicator; while false, item
	 * clicks open the video.
	 */
	boolean selecting;
	public boolean isVideo = false;
	ImageListAdapter adapter;
	ArrayList<VideoListBean> allVideos = new ArrayList<VideoListBean>();
	ArrayList<VideoListBean> selectedVideos = new ArrayList<VideoListBean>();
	/**
	 * Names of the other folders, used as move targets; init removes the current folder from this
	 * list.
	 */
	ArrayList<String> allFolders = new ArrayList<String>();
	String titleTxt;
	/**
	 * onStart and onPause set this to true, and each action that opens this activity's own dialogs
	 * or screens clears it first. A pause that finds it still true finishes the activity.
	 */
	boolean isHomePress;
	BitmapUtils bitmapUtils;
	ProgressView progressWheel;
	FileUtils fileUtils;
	final String TAG = "ImageChildListHiddenActivity";
	OpenFilesInDefaultView openFile;
	private ImageButton ibtnEdit, btnAddImgSymbol;
	private TextView tvTitle;
	private CheckableRelativeLayout rlAddImg;
	/**
	 * Password-check type read from preferences; it is compared as a string with the TAG column
	 * when rows are loaded.
	 */
	private int GETTAG;
	/**
	 * One dialog shared by the delete, unlock and move flows; onPause dismisses it and sets it to
	 * null, so later users check for null first.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videochildlist_hidden_activity);

		bindView();
		init();
		addListener();
		loadSavePrefUser();
		loadAd();
	}

	private void loadAd() {
	}

	private void bindView() {
		imageList = (GridView) findViewById(R.id.imageList);
		unLockImageBut = (ImageButton) findViewById(R.id.unlockimages_but);
		deleteBut = (ImageButton) findViewById(R.id.delete_but);
		moveBut = (ImageButton) findViewById(R.id.move_images_but);
		selectAllBut = (ImageButton) findViewById(R.id.selectAllBut);
		addFromPhoneBut = (ImageButton) findViewById(R.id.add_from_phone_but);
		addFromCameraBut = (ImageButton) findViewById(R.id.add_from_camera_but);
		llAddVideo = (LinearLayout) findViewById(R.id.llAddVideo);
		llEditVideoLock = (LinearLayout) findViewById(R.id.llEditVideoLock);
		ibtnEdit=(ImageButton)findViewById(R.id.ibtnEdit);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnAddImgSymbol = (ImageButton) findViewById(R.id.btnAddVideoSymbol);
		rlAddImg = (CheckableRelativeLayout) findViewById(R.id.rlAddImg);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isLock = true;
	}
	/**
	 * The folder name from "foldername" becomes the title and the key for the DB query. remove
	 * drops the first entry equal to it from "allfolders", so the move dialog does not list the
	 * folder the videos are already in.
	 */
	private void init() {
		bitmapUtils = new BitmapUtils(this);
		openFile = new OpenFilesInDefaultView();
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();
		allFolders = getIntent().getStringArrayListExtra("allfolders");
		setTitle(titleTxt = getIntent().getStringExtra("foldername"));
		tvTitle.setText(titleTxt);
		allFolders.remove(titleTxt);
		btnAddImgSymbol.setBackgroundDrawable(Utils.getTintDrawable(this,
				R.drawable.from_phone_video,
				ThemeColorUtils.getColorAccent(this)));
	}

	private void addListener() {
		imageList.setOnItemClickListener(new GridView_itemClick());
		ibtnEdit.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		rlAddImg.setOnRippleCompleteListener(this);
	}

	/**
	 * The dialog is dismissed here so it is not left attached to a paused window. Pausing with
	 * isHomePress still true returns 1234 and finishes. For example, pressing home gives this
	 * result, while opening VideoListActivity through addFromPhoneVideoClicked does not, because
	 * that method clears the flag first. The flag is then reset for the next pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}
		isHomePress = true;
		isLock = false;
	}

	/**
	 * The inherited isResume is cleared before super.onResume runs, so the parent sees the cleared
	 * value when the user returns from a video opened by a grid click.
	 */
	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
	}

	/**
	 * The list is reloaded each time the activity becomes visible, so rows added by the capture or
	 * picker screens appear on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
		loadHiddenFilesFromDB();
		updateGridView();
	}

	/**
	 * An empty selection only shows a toast. Otherwise a confirmation dialog shows the count, for
	 * example "… 3 videos ?". Confirming starts DeleteTask and clears isHomePress so the dialog
	 * flow does not finish the activity.
	 */
	private void deleteProcess() {
		if (selectedVideos.size() == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.select_video_to_delete),
					Toast.LENGTH_SHORT).show();
		} else {
			com.rey.material.app.Dialog.Builder deleteBuilder = new SimpleDialog.Builder(
					R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					new DeleteTask().execute();
					isHomePress = false;
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};
			((SimpleDialog.Builder) deleteBuilder)
					.message(getResources().getString(
							R.string.are_you_sure_u_want_to_delete)
							+ " "
							+ selectedVideos.size()
							+ " "
							+ getResources().getString(R.string.videos)
							+ " ?")
					.positiveAction(
							getResources().getString(R.string.delete))
					.negativeAction(
							getResources().getString(R.string.cancel));
			DialogFragment fragment = DialogFragment.newInstance(deleteBuilder);
			fragment.show(getSupportFragmentManager(), "a");
		}
	}

	/**
	 * Rebuilds allVideos from scratch. A row is kept only when its type is 'video', its filepath
	 * column equals the folder title, and its TAG equals GETTAG. Columns are read by position: 0
	 * file id, 1 folder name, 2 file name, 3 thumbnail path, 4 duration, 5 size. Rows with an
	 * empty file name are dropped. An exception is only printed, and allVideos keeps whatever rows
	 * were added before it.
	 */
	private void loadHiddenFilesFromDB() {
		allVideos.clear();
		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();

		try {
			Cursor cursor = db.rawQuery("select * from lockedfiles"
					+ " where type='video' and filepath=?" + " AND  TAG = ?",
					new String[] { String.valueOf(titleTxt), String.valueOf(GETTAG) });
			// moveToFirst is safe because the count is above zero, and the do/while reads that
			// first row before advancing.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					VideoListBean imgListItems = new VideoListBean();
					imgListItems.setFileid(cursor.getString(0));
					imgListItems.setFolderName(cursor.getString(1));
					imgListItems.setFilename(cursor.getString(2));
					imgListItems.setThumbnailpath(cursor.getString(3));
					imgListItems.setDuration(cursor.getString(4));
					imgListItems.setFilesize(cursor.getString(5));
					if (!TextUtils.isEmpty(cursor.getString(2)))
						allVideos.add(imgListItems);

				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mirrors deleteProcess: an empty selection shows a toast, and confirming starts UnLockingTask
	 * with isHomePress cleared.
	 */
	private void videoUnlockProcess() {
		if (selectedVideos.size() == 0) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.select_video_to_unlock),Toast.LENGTH_SHORT).show();
		} else if (selectedVideos.size() > 0) {
			com.rey.material.app.Dialog.Builder unlockBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					new UnLockingTask().execute();
					isHomePress = false;
					super.onPositiveActionClicked(fragment);
				}
				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};
			((SimpleDialog.Builder) unlockBuilder).message(getResources().getString(R.string.are_u_sure_u_want_to_unlock)+ " "+ selectedVideos.size()+ " "+ getResources().getString(R.string.videos)+ " ?")
					.positiveAction(getResources().getString(R.string.unlock))
					.negativeAction(getResources().getString(R.string.cancel));
			DialogFragment fragment = DialogFragment.newInstance(unlockBuilder);
			fragment.show(getSupportFragmentManager(), "a");
		}
	}

	private void updateGridView() {
		// The adapter is created once and then only notified, also when the last video is gone.
		// The add placeholder is shown only while there are no videos.
		if (allVideos != null && allVideos.size() > 0) {
			if (adapter == null) {
				adapter = new ImageListAdapter(this);
				imageList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			rlAddImg.setVisibility(View.GONE);
		} else {
			if (adapter != null)
				adapter.notifyDataSetChanged();
			rlAddImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In selection mode the count is shown even when it is zero, for example "0" selected right
	 * after entering edit mode. Outside it, the folder name is restored in both the window title
	 * and tvTitle.
	 */
	private void updateTitleTextView() {
		if (selectedVideos.size() > 0 || selecting) {
			tvTitle.setText(String.format(
					getString(R.string.no_of_items_selected),
					selectedVideos.size()));
			setTitle(String.format(getString(R.string.no_of_items_selected),
					selectedVideos.size()));
		} else {
			setTitle(titleTxt);
			tvTitle.setText(titleTxt);
		}
	}

	/**
	 * isHomePress is cleared so the pause caused by starting the capture screen does not finish
	 * this activity. The capture screen gets the folder as "outputFolder". The request code 0 is
	 * not checked in onActivityResult.
	 */
	public void addFromCamreaVideoClicked(View v) {
		isHomePress = false;
		isLock = true;
		Intent i = new Intent(this, VideoCaptureActivity.class);
		i.putExtra("outputFolder", titleTxt);
		startActivityForResult(i, 0);
	}

	/**
	 * Same pattern as the camera path, passing the folder as "folder". It also clears the
	 * inherited isLoaded flag.
	 */
	public void addFromPhoneVideoClicked(View v) {
		isHomePress = false;
		isLoaded = false;
		Intent i = new Intent(this, VideoListActivity.class);
		i.putExtra("folder", titleTxt);
		startActivityForResult(i, 0);
	}

	public void backButClick(View v) {
		finish();
		isLock = true;
	}

	public void deleteClick(View v) {
		deleteProcess();
	}

	/**
	 * Move dialog and a copy of the move targets, both kept in fields because AppAdapter rows read
	 * them when clicked.
	 */
	private Dialog builder;
	private CharSequence[] array;
	/**
	 * Needs a non-empty selection and at least one other folder, with a toast for each missing
	 * one. array is built from allFolders in the same order, so array[position] and
	 * allFolders.get(position) name the same folder.
	 */
	public void moveButtonClick(View v) {
		if (selectedVideos.size() == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.select_video_to_move),
					Toast.LENGTH_SHORT).show();
		} else {

			array = allFolders
					.toArray(new CharSequence[allFolders.size()]);

			if (array.length == 0) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.no_other_folder_to_move)
								+ " "
								+ getResources().getString(R.string.videos),
						Toast.LENGTH_SHORT).show();
				return;
			}
			builder = new Dialog(this,
					R.style.dialog);
			builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(R.layout.move_folder_custom_dialog);
			ListView lvAddFolder = (ListView)builder.findViewById(R.id.lvAddFolder);
			AppAdapter aa = new AppAdapter(allFolders);
			lvAddFolder.setAdapter(aa);
			builder.show();
		}
	}

	/**
	 * Rows of the move dialog. adata is the same list as allFolders, and clicking a row moves the
	 * selection to the folder at that position.
	 */
	class AppAdapter extends ArrayAdapter<String> {

		private ArrayList<String> adata;

		public AppAdapter(ArrayList<String> data) {
			super(VideoChildListHiddenActivity.this,
					R.layout.move_folder_custom_dialog, data);
			this.adata = data;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = newView(parent);
			}
			bindView(position, convertView);

			return (convertView);
		}

		private View newView(ViewGroup parent) {
			return (getLayoutInflater().inflate(R.layout.row_spn, parent,
					false));
		}

		/**
		 * Clicking a label closes the picker, shows a non-cancelable progress dialog, and does the
		 * file and DB work on a new thread so the UI is not blocked.
		 */
		private void bindView(final int position, View row) {

			final Context context = VideoChildListHiddenActivity.this;
			com.rey.material.widget.TextView label = (com.rey.material.widget.TextView) row.findViewById(R.id.row_spn_tv);
			label.setText(array[position]);
			label.setTextColor(Color.BLACK);
			label.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					builder.dismiss();
					progressDialog = new ProgressDialog(context,
							R.style.dialog);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.show();
					progressDialog.setContentView(R.layout.progress_dialog);
					TextView tvPdMessage = (TextView) progressDialog
							.findViewById(R.id.tvPdMessage);
					progressWheel = (ProgressView) progressDialog
							.findViewById(R.id.progress_wheel);
					progressWheel.start();
					tvPdMessage.setText("Move Video");
					progressDialog.setCancelable(false);
					progressDialog.setProgress(0);
					// For each outer entry, the inner pass goes over every selected video. It
					// moves the file at each thumbnail path into a sibling of its parent directory
					// named after the target, then writes the new path to the DB. For example,
					// /x/Videos/A/v.mp4 with target B becomes /x/Videos/B/v.mp4. An IOException
					// ends that inner pass, and updateFolderValues below still sets the target
					// folder for the outer entry's file id.
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (VideoListBean videoListBean : selectedVideos) {
								try {
									for (int j = 0; j < selectedVideos.size(); j++) {
										File existingLocation = new File(
												Environment
														.getExternalStorageDirectory()
														.getAbsolutePath()
														+ "/." + "GalleryLocker" +File.separator + "Videos/"+File.separator
														+ videoListBean
																.getFolderName()
														+ File.separator
														+ selectedVideos
																.get(j)
																.getFileid());

										File movePath = new File(
												Environment
														.getExternalStorageDirectory()
														.getAbsolutePath()
														+ "/." + "GalleryLocker" + File.separator + "Videos/"+File.separator
														+ adata.get(position)
														+ File.separator
														+ selectedVideos
																.get(j)
																.getFileid());

										File thumbnailFile = new File(
												selectedVideos.get(j)
														.getThumbnailpath());
										// The new path is two levels up from the file, then the
										// target folder, then the file name. The same expression
										// is built again for updateThumbnailPath, so both must
										// stay identical.
										fileUtils
												.moveFile(
														thumbnailFile.getAbsolutePath(),
														new File(
																thumbnailFile.getParentFile()
																		.getParentFile(),
																adata.get(position)
																		+ File.separator
																		+ thumbnailFile.getName())
																.getAbsolutePath());
										dbCommunicator
												.updateThumbnailPath(
														new File(
																thumbnailFile.getParentFile()
																		.getParentFile(),
																adata.get(position)
																		+ File.separator
																		+ thumbnailFile.getName())
																.getAbsolutePath(),
														thumbnailFile.getAbsolutePath(),
														"lockedfiles");
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								dbCommunicator.updateFolderValues(
										adata.get(position),
										videoListBean.getFileid(),
										"lockedfiles");
							}
							// Views and the dialog may only be touched on the main thread, so the
							// reload is posted there. The moved videos are no longer selected, and
							// onPause may already have dropped the dialog.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									selectedVideos.clear();
									loadHiddenFilesFromDB();
									updateGridView();
									updateTitleTextView();
									if (progressDialog != null)
										progressDialog.dismiss();
								}
							});
						}
					}).start();
				}
			});
		}
	}

	/**
	 * Only result 1234 is acted on, whatever the request code. A child screen that closed itself
	 * on a pause passes 1234 here, and this activity passes it on and closes too, so the whole
	 * chain unwinds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1234)
		{
			setResult(1234, new Intent());
			finish();
		}
	}
	
	/**
	 * The button's tag holds 1 or 2 and is parsed from its string form. With 1, the selection is
	 * cleared before every video is added again, so nothing appears twice, and the tag becomes 2.
	 * With 2, every video is unselected and the tag goes back to 1.
	 */
	public void selectAllClicked(View v) {
		ImageButton selectUnselect = (ImageButton) v;
		if (Integer.parseInt(selectUnselect.getTag().toString()) == 1) {
			selectedVideos.clear();
			for (VideoListBean videoListBean : allVideos) {
				videoListBean.setSelected(true);
				selectedVideos.add(videoListBean);
			}
			selectUnselect.setTag(2);
			selectUnselect.setImageResource(R.drawable.unselect_all);
		} else {
			for (VideoListBean videoListBean : allVideos) {
				videoListBean.setSelected(false);
				selectedVideos.remove(videoListBean);
			}
			selectUnselect.setTag(1);
			selectUnselect.setImageResource(R.drawable.select_all);
		}
		updateGridView();
		updateTitleTextView();
	}

	public void videoUnLockButtonClick(View v) {
		videoUnlockProcess();
	}

	/**
	 * i numbers the progress messages. For three selected videos the format gets (1,3), (2,3) and
	 * (3,3) in turn.
	 */
	private class DeleteTask extends AsyncTask<Void, String, Void> {

		int i = 1;

		@Override
		protected Void doInBackground(Void... params) {

			// The DB row is deleted before the file. The file path is getFileLocation(fileId) +
			// "/.GalleryLocker/Videos/" + folder name + "/" + fileId.
			for (VideoListBean videoListBean : selectedVideos) {
				publishProgress(String.format(
						getString(R.string.deleting_items), i++,
						selectedVideos.size()));
				dbCommunicator.deleteTableRow(
						"lockedfiles",
						videoListBean.getFileid());
				fileUtils
						.deleteFile(GetVideoFiles
								.getFileLocation(videoListBean.getFileid())
								+ "/." +"GalleryLocker"
								+ "/"+ "Videos/"
								+ videoListBean.getFolderName()
								+ "/"
								+ videoListBean.getFileid());

			}
			return null;
		}

		/**
		 * Runs on the UI thread after the loop. It returns 1111 and finishes, so the list is not
		 * rebuilt here.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();

			Toast.makeText(VideoChildListHiddenActivity.this,
					getString(R.string.successfully_deleted), Toast.LENGTH_SHORT)
					.show();
			setResult(1111, new Intent());
			finish();
			adapter.notifyDataSetChanged();
			isLock = true;

		}

		/**
		 * Runs on the UI thread before doInBackground, so progressDialog exists before the first
		 * progress update arrives.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(VideoChildListHiddenActivity.this,
					R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage.setText(getString(R.string.deleting));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);

		}

		/**
		 * The null check covers a pause, which dismisses and clears the dialog while the task is
		 * still running.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

	}

	/**
	 * Defaults to 0 when the key has never been stored.
	 */
	private void loadSavePrefUser() {
		// Read the stored password check type from preferences.
		GETTAG = EPreferences.getInstance(this).getPreferencesInt(
				"check_password_type", 0);
	}

	/**
	 * Leaving selection mode unselects every video, removes it from selectedVideos and restores
	 * the add bar. Entering hides the add bar and shows the edit bar with the current count. Both
	 * paths refresh the grid so row indicators follow the selecting flag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			isLock = true;
			break;
			case R.id.ibtnEdit:
				if (!FLAG) {
					selecting=false;
					llAddVideo.setVisibility(View.VISIBLE);
					llEditVideoLock.setVisibility(View.GONE);
					setTitle(titleTxt);
					tvTitle.setText(titleTxt);
					for (VideoListBean imageListBean : allVideos) {
						imageListBean.setSelected(false);
						selectedVideos.remove(imageListBean);
					}
					ibtnEdit.setImageResource(R.drawable.edit);
					FLAG = true;
				} else {
					selecting=true;
					llAddVideo.setVisibility(View.GONE);
					llEditVideoLock.setVisibility(View.VISIBLE);
					ibtnEdit.setImageResource(R.drawable.close);
					FLAG = false;
					tvTitle.setText(String.format(
							getString(R.string.no_of_items_selected),
							selectedVideos.size()));
				}
				updateGridView();
				updateTitleTextView();
				break;
		default:
			break;
		}
	}

	/**
	 * The placeholder is visible only when the folder is empty. Completing its ripple opens the
	 * phone picker; null is passed because addFromPhoneVideoClicked does not use its view.
	 */
	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.rlAddImg:
			addFromPhoneVideoClicked(null);
			break;

		default:
			break;
		}
	}

	/**
	 * position indexes allVideos directly, which is valid because the adapter reports
	 * allVideos.size() items in the same order.
	 */
	private class GridView_itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			VideoListBean fileitem = allVideos.get(position);
			ImageView indicatorImg = (ImageView) view
					.findViewById(R.id.indicatorImg);
			isRestoreClick = true;
			isVideo = true;
			if (!selecting) {
				isHomePress = false;
				String path = GetVideoFiles.getFileLocation(fileitem
						.getFileid())
						+ "/." + "GalleryLocker" + "/" + "Videos/"
						+ titleTxt + "/"
						+ fileitem.getFilename();
				// mp4 files are stored under their file id
				if (path.contains(".mp4"))
					path = GetVideoFiles.getFileLocation(fileitem
							.getFileid())
							+ "/." + "GalleryLocker" + "/" + "Videos/"
							+ titleTxt + "/"
							+ fileitem.getFileid();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)),
						"video/*");
				startActivity(Intent.createChooser(intent, "Choose Options"));
			} else {
				// The indicator on the clicked view is toggled directly, so the grid does not need
				// notifyDataSetChanged here.
				if (fileitem.isSelected()) {
					fileitem.setSelected(false);
					indicatorImg.setVisibility(View.GONE);
					selectedVideos.remove(fileitem);
					updateTitleTextView();
				} else {
					fileitem.setSelected(true);
					indicatorImg.setVisibility(View.VISIBLE);
					selectedVideos.add(fileitem);
					updateTitleTextView();
				}
			}
		}

	}

	/**
	 * The adapter holds no list of its own and reads allVideos on every call. Changing that list
	 * and calling notifyDataSetChanged is enough to refresh the grid. getItemId returns 0 for
	 * every row.
	 */
	public class ImageListAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public Activity context;

		public ImageListAdapter(Activity context) {
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private boolean isSupportedVideo(String filename) {
			if (filename.endsWith("mp4") || filename.endsWith("MP4")
					|| filename.endsWith("3gp") || filename.endsWith("3GP")) {
				return true;
			} else {
				return false;
			}

		}

		private class ViewHolder {
			ImageView imgView, indicatorImg;
			TextView title, duration, fileSize;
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

		/**
		 * Views are reused through the ViewHolder stored as the view's tag. Thumbnails are built
		 * from whereFileLocated(fileId) + "/.GalleryLocker/Videos/<title>/".
		 */
		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.videochildlist_items, null);
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.indicatorImg = (ImageView) convertView
						.findViewById(R.id.indicatorImg);
				holder.title = (TextView) convertView.findViewById(R.id.titleTxt);
				holder.duration = (TextView) convertView
						.findViewById(R.id.timeTxt);
				holder.fileSize = (TextView) convertView
						.findViewById(R.id.filesizeTxt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VideoListBean videoListBean = allVideos.get(position);

			holder.title.setText(videoListBean.getFilename());
			holder.title.setSelected(true);
			holder.duration.setText(videoListBean.getDuration());
			holder.fileSize.setText(videoListBean.getFilesize());

			String path1 = GetVideoFiles.whereFileLocated(videoListBean
					.getFileid());

			String videoPath = path1 + "/." +"GalleryLocker" + "/"
					+ "Videos/" + titleTxt + "/"
					+ videoListBean.getFilename();

			File file = new File(path1 + "/." +"GalleryLocker" + "/"
					+ "Videos/" + titleTxt + "/"
					+ videoListBean.getThumbnailpath());
			// A thumbnail file that exists under that folder is decoded at once. If it is missing
			// and the name-based path contains one of the listed extensions, the preview is loaded
			// from the file-id path. Otherwise it is loaded from the name-based path. For example,
			// "a.mkv" with no thumbnail loads ".../<title>/<fileId>".
			if (file.exists()) {
				holder.imgView.setImageBitmap(BitmapFactory
						.decodeFile(path1 + "/." +"GalleryLocker" + "/"
								+ "Videos/" + titleTxt + "/"
								+ videoListBean.getThumbnailpath()));

			} else if (videoPath.contains(".mp4") || videoPath.contains(".3gp")
					|| videoPath.contains(".m4v") || videoPath.contains(".flv")
					|| videoPath.contains(".avi") || videoPath.contains(".wmv")
					|| videoPath.contains(".mkv") || videoPath.contains(".mpeg")
					|| videoPath.contains(".VOB") || videoPath.contains(".MOV")
					|| videoPath.contains(".MPEG4")
					|| videoPath.contains(".DivX")) {
				String videoUrl = path1 + "/." +"GalleryLocker" + "/"
						+ "Videos/" + titleTxt + "/"
						+ videoListBean.getFileid();
				bitmapUtils.loadBitmap(VideoChildListHiddenActivity.this,
						videoUrl, holder.imgView);

			} else {
				bitmapUtils.loadBitmap(VideoChildListHiddenActivity.this,
						videoPath, holder.imgView);
			}

			// The indicator is set on every bind, so a reused view never keeps the state of an
			// earlier row.
			if (!selecting) {
				holder.indicatorImg.setVisibility(View.GONE);
			} else {
				if (videoListBean.isSelected()) {
					holder.indicatorImg.setVisibility(View.VISIBLE);

				} else {
					holder.indicatorImg.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	/**
	 * For each selected video, the file at the video's thumbnail path is moved to
	 * ".../GalleryLocker_UnLocked_Pic/Videos/<folder>/<filename>" under external storage, and then
	 * the row is dropped from lockedfiles. A failed move is only logged, and the row stays.
	 */
	private class UnLockingTask extends AsyncTask<Void, String, Void> {

		/**
		 * Numbers the progress messages, the same way as in DeleteTask.
		 */
		int i = 1;

		@Override
		protected Void doInBackground(Void... params) {

			for (VideoListBean videoListBean : selectedVideos) {
				publishProgress(String.format(
						getString(R.string.unlocking_items), i++,
						selectedVideos.size()));
				String path = GetVideoFiles.getFileLocation(videoListBean
						.getFileid());
				// This directory is created under getFileLocation's root, while the move target
				// below is built from the external storage root.
				File videoDir = new File(path
						+ "/GalleryLocker_UnLocked_Pic/" + "Videos/"
						+ videoListBean.getFolderName());
				videoDir.mkdirs();

				final File cuurentFile_new = new File(videoListBean.getThumbnailpath());

				File movePath = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/." + "/GalleryLocker_UnLocked_Pic/"
						+ "/" + "Videos/"
						+ File.separator + videoListBean.getFolderName()
						+ File.separator + videoListBean.getFilename());
				try {
					fileUtils.moveFile(cuurentFile_new.getAbsolutePath(),movePath.getAbsolutePath());
					dbCommunicator.deleteTableRow(
							"lockedfiles",
							videoListBean.getFileid());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The scan is requested for the target path even when the move threw, and its
				// callback does nothing.
				MediaScannerConnection.scanFile(VideoChildListHiddenActivity.this, new String[] { movePath.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path,
							Uri uri) { }
				});
			}
			return null;
		}

		/**
		 * Returns 1111 and finishes instead of reloading the list.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();

			Toast.makeText(VideoChildListHiddenActivity.this,
					getString(R.string.successfully_unlocked),
					Toast.LENGTH_SHORT).show();
			setResult(1111, new Intent());
			finish();

			isLock = true;
		}

		/**
		 * Shows the shared dialog on the UI thread before work starts, using the loading text
		 * rather than a per-item message.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(VideoChildListHiddenActivity.this,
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

		/**
		 * The null check covers a pause that cleared the dialog while the task was still running.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

	}
}
