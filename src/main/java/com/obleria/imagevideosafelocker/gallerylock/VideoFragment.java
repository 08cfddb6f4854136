/*
 * Shows the locked video folders of one mode as a grid of thumbnails, with the folder count and
 * the locked-file total, and lets the user open, rename, unlock or delete a folder. onStart runs
 * loading_task, whose onPostExecute rebuilds allFiles, allFolders and allImages from the
 * lockedfiles table on the UI thread and then refreshes the adapter and the add-folder prompt. A
 * long press opens a three-option dialog, then a confirmation dialog, which starts a rename, an
 * UnLockingTask or a DeleteTask. Each of these finishes by running loading_task again. The adapter
 * and the tasks all read the three shared lists and the progressDialog field.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.video.utils.BitmapUtils;
import com.obleria.imagevideosafelocker.commonutils.Common;
import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.FileUtils;
import com.obleria.imagevideosafelocker.commonutils.Utils;
import com.obleria.imagevideosafelocker.image.utils.GetImageFiles;
import com.obleria.imagevideosafelocker.video.datasources.AllVideoListBean;
import com.obleria.imagevideosafelocker.video.datasources.VideoListBean;
import com.obleria.imagevideosafelocker.video.utils.GetVideoFiles;
import com.obleria.imagevideosafelocker.video.videolocker.VideoChildListHiddenActivity;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Fragment for the hidden-videos tab; it needs to be attached to a MainActivity, since init casts
 * the host activity to that type.
 */
@SuppressLint("InflateParams")
public class VideoFragment extends Fragment
{

	/**
	 * One entry per folder, in first-seen query order; its index matches the folder name's index
	 * in allFolders, and the adapter reads it directly.
	 */
	ArrayList<AllVideoListBean> allImages = new ArrayList<AllVideoListBean>();
	/**
	 * Static, so all instances of this fragment share it; each init replaces it with a new empty
	 * list. It holds one file name per listed row and its size is the count shown in MainActivity.
	 */
	static ArrayList<String> allFiles;
	/**
	 * Distinct folder names in the same order as allImages, used both for index lookup while
	 * loading and for the rename duplicate check. It is also passed to the child-list activity.
	 */
	static ArrayList<String> allFolders;
	GridView imageGrid;
	ImageListAdapter adapter;
	BitmapUtils bitmapUtils;
	/**
	 * deviceModel picks the column count; imageWidth is the grid column width in pixels after the
	 * gap is subtracted; spaceValue is that gap.
	 */
	private int deviceModel, imageWidth, spaceValue;
	private DisplayMetrics displayMetrics;
	DBCommunicator dbCommunicator;
	FileUtils fileUtils;
	static int videocount;
	private TextView tvAddImageFolder;
	private LinearLayout llAddFolder;
	SharedPreferences prefs;
	/**
	 * Filter value read from preferences; loads keep only rows whose TAG column equals it, and it
	 * picks which prompt text is shown.
	 */
	private int GETTAG;
	/**
	 * Created in init and dismissed by the adapter; the long-press listener builds its own local
	 * dialog of the same name instead.
	 */
	private Dialog builder;
	final String TAG = "VideoFragment";
	ProgressView progressWheel;
	/**
	 * Shared by UnLockingTask and DeleteTask. onPause dismisses and clears it, so their later
	 * callbacks check it for null.
	 */
	private ProgressDialog progressDialog;
	private MainActivity mainActivity;
	/**
	 * Bound to the thread that creates the fragment; the adapter posts the delayed overlay hide
	 * through it.
	 */
	private Handler handler = new Handler();

	View inflate;

	public VideoFragment()
	{
		super();
	}

	public static VideoFragment newInstance()
	{
		return new VideoFragment();
	}

	/**
	 * Hides the add-folder prompt each time the fragment resumes; updateGridView shows it again
	 * when a load finds no folders.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (llAddFolder.getVisibility() == View.VISIBLE)
		{
			llAddFolder.setVisibility(View.GONE);
		}
	}

	/**
	 * The order matters: GETTAG must be read before addListener picks the prompt text, and
	 * bindView must run before init sizes the grid and addListener attaches to it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inflate = inflater.inflate(R.layout.imagelist_hidden_activity, container, false);
		loadSavePrefUser();
		bindView();
		init();
		addListener();
		return inflate;
	}

	private void bindView()
	{
		imageGrid = (GridView) inflate.findViewById(R.id.imageGrid);

		llAddFolder = (LinearLayout) inflate.findViewById(R.id.llAddFolder);

		tvAddImageFolder = (TextView) inflate.findViewById(R.id.tvAddImageFolder);

	}

	private void init()
	{
		builder = new Dialog(getActivity(), R.style.dialog);

		bitmapUtils = new BitmapUtils(getActivity());
		dbCommunicator = new DBCommunicator(getActivity());
		fileUtils = new FileUtils();
		mainActivity = (MainActivity) getActivity();
		allFiles = new ArrayList<String>();
		allFolders = new ArrayList<String>();
		deviceModel = Common.getDeviceModel(getActivity());
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Column width is a half, third or quarter of the screen width, and a quarter of that
		// becomes the gap. For a 1080-pixel screen with deviceModel 1: 540, spaceValue 135, column
		// 405, vertical spacing 67. Any other deviceModel leaves imageWidth at 0.
		if (deviceModel == 1)
		{
			imageWidth = displayMetrics.widthPixels / 2;
		}
		else if (deviceModel == 2)
		{
			imageWidth = displayMetrics.widthPixels / 3;
		}
		else if (deviceModel == 3)
		{
			imageWidth = displayMetrics.widthPixels / 4;
		}
		spaceValue = imageWidth / 4;
		imageWidth = imageWidth - spaceValue;
		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue / 2);
	}

	private void addListener()
	{
		imageGrid.setOnItemClickListener(new GridItemClickListener());
		imageGrid.setOnItemLongClickListener(new GridItemLongClickListener());
		inflate.findViewById(R.id.btnAddImgSymbol).setBackgroundDrawable(
				Utils.getTintDrawable(getActivity(), R.drawable.ic_add, getResources().getColor(R.color.gray_300)));

		// GETTAG 1 and 0 each select a prompt string; any other value leaves the layout's own
		// text.
		if (GETTAG == 1)
		{
			tvAddImageFolder.setText(getResources().getString(R.string.create_new_folder_lets_start_import_your_fake_video));
		}
		else if (GETTAG == 0)
		{
			tvAddImageFolder.setText(getResources().getString(R.string.create_new_folder_lets_start_import_your_video));
		}
	}

	/**
	 * Dropping the dialog here keeps a task's later callbacks from touching a window that is going
	 * away.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		progressDialog = null;

	}

	/**
	 * Reloads on every start, so changes made in the child activity show on return. The notify
	 * here only redraws the old lists, because the reload finishes later.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		new loading_task().execute();

		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The background step is empty; all the work runs in onPostExecute, on the UI thread, after
	 * the task is scheduled.
	 */
	class loading_task extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			loadHiddenFilesFromDB();
			updateGridView();
		}

	}

	/**
	 * Opens the tapped folder by name in the child-list activity and passes the current folder
	 * list with it.
	 */
	class GridItemClickListener implements GridView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
		{
			mainActivity.isHomePress = false;
			final AllVideoListBean folderBean = allImages.get(position);
			Intent childListActivity = new Intent(getActivity(), VideoChildListHiddenActivity.class);
			childListActivity.putExtra("foldername", folderBean.getFoldername());
			childListActivity.putStringArrayListExtra("allfolders", allFolders);
			childListActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Request code 0; the result is not read here, and the grid refreshes through onStart
			// instead.
			startActivityForResult(childListActivity, 0);

		}
	}

	/**
	 * Shows Rename, Unlock and Delete for the pressed folder. Each option passes a fixed label to
	 * doLongClick, closes the dialog and sets isHomePress back to true.
	 */
	class GridItemLongClickListener implements GridView.OnItemLongClickListener
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
		{
			final AllVideoListBean folderBean = allImages.get(position);
			mainActivity.isHomePress = false;
			final Dialog builder = new Dialog(getActivity(), R.style.dialog);
			builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(R.layout.item_long_click_custom_dialog);
			builder.show();
			TextView tvRename = (TextView) builder.findViewById(R.id.tvRename);
			TextView tvUnloclFolder = (TextView) builder.findViewById(R.id.tvUnloclFolder);
			TextView tvDelete = (TextView) builder.findViewById(R.id.tvDelete);

			tvRename.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					doLongClick("Rename Folder", folderBean);
					builder.dismiss();
					mainActivity.isHomePress = true;
				}
			});

			tvUnloclFolder.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					doLongClick("UnLock Folder", folderBean);
					builder.dismiss();
					mainActivity.isHomePress = true;
				}
			});

			tvDelete.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					doLongClick("Delete Folder", folderBean);
					builder.dismiss();
					mainActivity.isHomePress = true;
				}
			});
			// Returning true consumes the long press, so no item click follows it.
			return true;

		}

	}

	/**
	 * Dispatches on the exact label text from the long-press dialog. Each branch shows a
	 * confirmation dialog, and only its positive action changes anything.
	 */
	private void doLongClick(final String message, final AllVideoListBean folderBean)
	{
		if (message.equals("Delete Folder"))
		{
			com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight)
			{

				@Override
				public void onPositiveActionClicked(DialogFragment fragment)
				{
					// The child list and folder name are captured when the dialog opens;
					// DeleteTask works on those, not on a later reload.
					new DeleteTask(folderBean.getChildList(), folderBean.getFoldername()).execute();
					super.onPositiveActionClicked(fragment);

				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment)
				{
					super.onNegativeActionClicked(fragment);
				}
			};

			((SimpleDialog.Builder) builder).message(getResources().getString(R.string.are_you_sure_u_want_to_delete) + " "
					+ folderBean.getFoldername() + " " + getResources().getString(R.string.folder))
					.positiveAction(getResources().getString(R.string.delete)).negativeAction(getResources().getString(R.string.cancel));

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getFragmentManager(), "a");
		}
		else if (message.equals("Rename Folder"))
		{
			com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight)
			{
				@Override
				protected void onBuildDone(com.rey.material.app.Dialog dialog)
				{
					dialog.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}

				@Override
				public void onPositiveActionClicked(DialogFragment fragment)
				{
					EditText etNameMsg = (EditText) fragment.getDialog().findViewById(R.id.custom_et_password);

					String name = etNameMsg.getText().toString();

					// A blank or all-space name shows a toast and skips
					// super.onPositiveActionClicked, so the dialog stays open for another try.
					if (etNameMsg.getText().toString().trim().length() <= 0)
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.enter_folder_name), Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The raw input is compared with the current name before trimming, so "
						// Trip" is not treated the same as "Trip" at this point.
						if (name.equals(folderBean.getFoldername()))
						{
							Toast.makeText(getActivity(), getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();
						}
						else if (name.length() != 0)
						{

							// The trimmed input is checked against the loaded folder list; if it
							// matches an existing folder, the database and files are left as they
							// are and the dialog just closes.
							if (!allFolders.contains(name.trim()))
							{
								dbCommunicator.updateRenameFolder(name, folderBean.getFoldername(), "lockedfiles");

								// Each stored thumbnail path is rewritten to the same file under
								// the new folder: the parent of its parent plus the new name and
								// the file name. For example, .../Videos/Trip/t1.jpg becomes
								// .../Videos/Home/t1.jpg when renamed to Home.
								for (int i = 0; i < folderBean.getChildList().size(); i++)
								{

									File oldpath = new File(folderBean.getChildList().get(i).getThumbnailpath());
									dbCommunicator.updateThumbnailPath(
											new File(oldpath.getParentFile().getParentFile(), name + File.separator + oldpath.getName())
													.getAbsolutePath(),
											oldpath.getAbsolutePath(), "lockedfiles");

								}

								// The database is updated before the directory is moved;
								// File.renameTo reports failure only through its boolean result,
								// which is not checked here.
								new File(Environment.getExternalStorageDirectory() + "/.GalleryLocker/Videos/" + folderBean.getFoldername())
										.renameTo(new File(Environment.getExternalStorageDirectory() + "/.GalleryLocker/Videos/" + name));

								// Reloads so the grid and allFolders show the new name before the
								// next rename check.
								new loading_task().execute();
							}
							if (name.equals(folderBean.getFoldername()))
							{
								Toast.makeText(getActivity(), getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();
							}
						}
						// Reached for every non-blank name, whether or not a rename happened, so
						// the dialog closes.
						super.onPositiveActionClicked(fragment);
					}
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment)
				{
					super.onNegativeActionClicked(fragment);
				}
			};

			builder.title(getResources().getString(R.string.rename_folder)).positiveAction(getResources().getString(R.string.rename))
					.negativeAction(getResources().getString(R.string.cancel))

					.contentView(R.layout.layout_dialog_custom);

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getFragmentManager(), "a");
		}
		if (message.equals("UnLock Folder"))
		{
			com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight)
			{

				@Override
				public void onPositiveActionClicked(DialogFragment fragment)
				{
					// Unlocks every child captured for this folder; the folder leaves the grid
					// once its rows are gone and loading_task reruns.
					new UnLockingTask(folderBean.getChildList()).execute();
					super.onPositiveActionClicked(fragment);

				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment)
				{
					super.onNegativeActionClicked(fragment);
				}
			};

			((SimpleDialog.Builder) builder).message(getResources().getString(R.string.are_you_sure_u_want_to_unlock_folder) + "  "
					+ folderBean.getFoldername() + " ?").positiveAction(getResources().getString(R.string.unlock))
					.negativeAction(getResources().getString(R.string.cancel));

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getFragmentManager(), "a");
		}

	}

	/**
	 * Like DeleteTask but without a progress dialog, toast or directory removal. The folder's rows
	 * go first, then each file at the location helper's path plus the folder and file id.
	 */
	class DeleteFolderTask extends AsyncTask<Void, String, Void>
	{
		ArrayList<VideoListBean> vidList;

		private String folderName;

		private int i = 1;

		public DeleteFolderTask(ArrayList<VideoListBean> vidList, String folderName)
		{
			this.vidList = vidList;
			this.folderName = folderName;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			dbCommunicator.deleteTableFolder("lockedfiles", folderName);
			for (VideoListBean l : vidList)
			{
				// The counter starts at 1, so the progress text runs 1 of n up to n of n.
				this.publishProgress(String.format(getString(R.string.deleting_items), i++, vidList.size()));
				fileUtils.deleteFile(GetImageFiles.getFileLocation(l.getFileid()) + "/.GalleryLocker/Videos/"
						+ l.getFolderName() + "/" + l.getFileid());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			new loading_task().execute();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
		}

	}

	/**
	 * Runs on the UI thread, from loading_task's onPostExecute, because the adapter reads these
	 * lists. Clears and rebuilds the three lists from the database; a query with no rows leaves
	 * them empty, which updateGridView shows as the add-folder prompt.
	 */
	private void loadHiddenFilesFromDB()
	{
		// All three lists are cleared first, so a query that throws still leaves them empty rather
		// than holding stale entries.
		allFiles.clear();
		allFolders.clear();
		allImages.clear();
		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
		try
		{
			// Selects this mode's video rows only, by type and by the TAG value read from
			// preferences.
			String select = "select * from lockedfiles" + " where " + "type='video' AND " + " TAG = '" + GETTAG + "'";
			Cursor cListLoad = db.rawQuery(select, null);
			if (cListLoad.getCount() > 0)
			{
				cListLoad.moveToFirst();
				do
				{
					VideoListBean lBean = new VideoListBean();
					// Columns are read by position: 0 file id, 1 folder, 2 file name, 3 thumbnail
					// path, 4 TAG.
					lBean.setFileid(cListLoad.getString(0));
					lBean.setFolderName(cListLoad.getString(1));
					lBean.setFilename(cListLoad.getString(2));
					lBean.setThumbnailpath(cListLoad.getString(3));
					lBean.setTAG(cListLoad.getInt(4));

					// Rows with an empty file name are skipped entirely, so they add no folder, no
					// child and nothing to the count.
					if (!TextUtils.isEmpty(cListLoad.getString(2)))
					{
						allFiles.add(cListLoad.getString(2));
						// The first row of a folder creates its entry, and later rows are appended
						// through the shared index. Rows a/Trip, b/Home, c/Trip give allFolders
						// [Trip, Home], with Trip holding a and c.
						if (!allFolders.contains(cListLoad.getString(1)))
						{
							allFolders.add(cListLoad.getString(1));
							AllVideoListBean folderInfo = new AllVideoListBean();
							folderInfo.setFoldername(cListLoad.getString(1));
							ArrayList<VideoListBean> mListBeans = new ArrayList<VideoListBean>();
							if (!TextUtils.isEmpty(cListLoad.getString(2)))
							{
								mListBeans.add(lBean);
							}
							folderInfo.setChildList(mListBeans);
							allImages.add(folderInfo);
						}
						else
						{
							allImages.get(allFolders.indexOf(cListLoad.getString(1))).getChildList().add(lBean);
						}
					}
				}
				while (cListLoad.moveToNext());

			}
			// The cursor and database are closed only on the normal path; if an exception is
			// thrown earlier, it is printed and the method returns.
			cListLoad.close();
			db.close();
			db = null;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void updateGridView()
	{

		// The adapter is created once and reused; later loads only notify it, also when the last
		// folder is gone.
		if (imageGrid == null || allImages == null || allImages.size() <= 0)
		{
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			if (llAddFolder != null)
			{
				llAddFolder.setVisibility(View.VISIBLE);
			}

		}
		else if (allImages != null && allImages.size() > 0)
		{
			if (adapter == null)
			{
				adapter = new ImageListAdapter(getActivity());
				imageGrid.setAdapter(adapter);
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
			llAddFolder.setVisibility(View.GONE);
		}
		// Shows the number of listed video files, not folders, in the host activity's counter.
		mainActivity.tvVideoCount.setText(String.valueOf(allFiles.size()));
	}

	/**
	 * Caches the child views of one grid cell so that recycled cells skip findViewById.
	 */
	private class ViewHolder
	{
		RelativeLayout image_relative_parent, overall_relative_parent, overall_relative_parent_overlay;
		ImageView imgView1;
		TextView txtFolder, tvfolderImageSize;
	}

	/**
	 * Draws one cell per entry of allImages, sized from imageWidth, with the folder name, the
	 * child count and a thumbnail.
	 */
	class ImageListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		@SuppressWarnings("static-access")
		public ImageListAdapter(Activity context)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The number of items is the number of hidden video folders.
		 */
		public int getCount()
		{
			return allImages.size();
		}

		/**
		 * Returns the folder at the given position.
		 */
		public Object getItem(int position)
		{
			return allImages.get(position);
		}

		/**
		 * Ids are not used by the listeners; every position reports 0.
		 */
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Make a view to hold each folder.
		 */
		@SuppressLint("ClickableViewAccessibility")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls to findViewById() on each row.
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.videolist_items, null);
				holder.overall_relative_parent = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent);
				holder.image_relative_parent = (RelativeLayout) convertView.findViewById(R.id.image_relative_parent);
				holder.imgView1 = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.txtFolder = (TextView) convertView.findViewById(R.id.folderNameDisplay);
				holder.overall_relative_parent_overlay = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent_overlay);
				holder.tvfolderImageSize = (TextView) convertView.findViewById(R.id.tvfolderImageSize);
				convertView.setTag(holder);
			}
			else
			{
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// allFiles holds a name for every child in allImages, so this is false only when there
			// are no folders; a cell is then returned unfilled.
			if (allFiles.size() > 0)
			{
				final ViewHolder mHolder = holder;
				AllVideoListBean folderlist = allImages.get(position);

				holder.txtFolder.setText(String.valueOf(folderlist.getFoldername()));
				holder.tvfolderImageSize.setText(String.valueOf(folderlist.getChildList().size()));
				holder.txtFolder.setSelected(true);
				// Cells are 20% taller than wide, while the image area stays square; a 405-pixel
				// column gives a 486-pixel cell.
				int height = (int) (imageWidth + (imageWidth * 0.20));
				// Set the relativesize
				holder.overall_relative_parent_overlay.getLayoutParams().width = imageWidth;
				holder.overall_relative_parent_overlay.getLayoutParams().height = height;
				holder.overall_relative_parent.getLayoutParams().width = imageWidth;
				holder.overall_relative_parent.getLayoutParams().height = height;
				holder.image_relative_parent.getLayoutParams().width = imageWidth;
				holder.image_relative_parent.getLayoutParams().height = imageWidth;
				holder.imgView1.getLayoutParams().width = imageWidth;
				holder.imgView1.getLayoutParams().height = imageWidth;

				// Every child writes into the same image view, so later children replace what
				// earlier ones set; the inner size check is always true inside this loop.
				for (int i = 0; i < folderlist.getChildList().size(); i++)
				{

					if (folderlist.getChildList().size() > 0)
					{
						String filePathLocation = GetVideoFiles.getFileLocation(folderlist.getChildList().get(i).getFileid());

						String path = filePathLocation + "/.GalleryLocker/Videos/"
								+ folderlist.getFoldername() + "/" + folderlist.getChildList().get(i).getFilename();
						// A thumbnail stored under the folder is decoded directly; otherwise
						// bitmapUtils loads one from the file.
						if (new File(filePathLocation + "/.GalleryLocker/Videos/"
								+ folderlist.getFoldername() + "/" + folderlist.getChildList().get(i).getThumbnailpath()).exists())
						{

							holder.imgView1.setImageBitmap(BitmapFactory.decodeFile(filePathLocation + "/.GalleryLocker/Videos/"
									+ folderlist.getFoldername() + "/"
									+ folderlist.getChildList().get(i).getThumbnailpath()));

						}
						else
						{
							// No stored thumbnail: video files are loaded by their file id, anything else by name.
							if (path.contains(".mp4") || path.contains(".3gp") || path.contains(".m4v") || path.contains(".flv")
									|| path.contains(".avi") || path.contains(".wmv") || path.contains(".mkv") || path.contains(".mpeg")
									|| path.contains(".VOB") || path.contains(".MOV") || path.contains(".MPEG4") || path.contains(".DivX"))
							{
								// For a name with one of the listed video extensions, the bitmap
								// is loaded from the path ending in the file id rather than the
								// file name.
								String videoPath = filePathLocation + "/.GalleryLocker/Videos/"
										+ folderlist.getFoldername() + "/" + folderlist.getChildList().get(i).getFileid();

								bitmapUtils.loadBitmap(getActivity(), videoPath, holder.imgView1);

							}
							else
							{
								bitmapUtils.loadBitmap(getActivity(), path, holder.imgView1);

							}
						}
					}
					else
					{
						new DeleteFolderTask(folderlist.getChildList(), folderlist.getFoldername()).execute();
						builder.dismiss();
					}
				}
				// Hide the hover state by default.
				holder.overall_relative_parent_overlay.setVisibility(View.GONE);

				// A press shows the overlay briefly as touch feedback.
				convertView.setOnTouchListener(new View.OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							// Show the hover state.
							mHolder.overall_relative_parent_overlay.setVisibility(View.VISIBLE);
							// The overlay is hidden 100 ms after the press, whether or not the
							// finger has lifted.
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									// Hide the hover state.
									mHolder.overall_relative_parent_overlay.setVisibility(View.GONE);
								}
							}, 100);
							break;
						}
						// Returning false leaves the event unconsumed, so the grid still gets the
						// click and long-press callbacks.
						return false;
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Unlocks each video in the folder: moves the file out to the unlocked directory, drops its
	 * row and asks the media scanner to index it.
	 */
	class UnLockingTask extends AsyncTask<Void, String, Void>
	{
		/**
		 * The folder's children as captured when the dialog opened; each one is moved and then
		 * removed from the table.
		 */
		ArrayList<VideoListBean> lList;

		private int i = 1;

		public UnLockingTask(ArrayList<VideoListBean> lList)
		{
			this.lList = lList;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// A non-cancelable custom progress dialog; it stays up until onPostExecute, unless
			// onPause dismisses it first.
			progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage.setText(getActivity().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			for (VideoListBean list : lList)
			{
				// Counter from 1, so three videos report 1 of 3, 2 of 3 and 3 of 3.
				this.publishProgress(String.format(getString(R.string.unlocking_items), i++, lList.size()));

				String filePathLocation = GetVideoFiles.getFileLocation(list.getFileid());
				// The directory is created under the location helper's path, while dest below is
				// built under the external storage root.
				new File(filePathLocation + "/GalleryLocker_UnLocked_Pic/Videos/" + list.getFolderName()).mkdirs();
				// The stored thumbnail path is the source file that gets moved.
				File cuurentFile_new = new File(list.getThumbnailpath());
				// The unlocked copy is named after the stored file name, which keeps its extension.
				File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/./GalleryLocker_UnLocked_Pic//Videos/"
						+ File.separator + list.getFolderName() + File.separator + list.getFilename());
				try
				{
					fileUtils.moveFile(cuurentFile_new.getAbsolutePath(), dest.getAbsolutePath());
					// The row goes only once the file is out, so a failed move leaves it listed.
					dbCommunicator.deleteTableRow("lockedfiles", list.getFileid());
				}
				catch (IOException e)
				{

					e.printStackTrace();
				}
				// The scan is requested for dest even when the move threw; the completion callback
				// does nothing.
				MediaScannerConnection.scanFile(getActivity(), new String[]
				{ dest.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener()
				{

					@Override
					public void onScanCompleted(String arg0, Uri arg1)
					{
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}

			Toast.makeText(getActivity(), getString(R.string.successfully_unlocked), Toast.LENGTH_SHORT).show();
			// The notify runs right away on the old lists; the reload's updateGridView refreshes
			// the grid again when it finishes.
			new loading_task().execute();
			adapter.notifyDataSetChanged();

		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			if (progressDialog != null)
			{
				progressDialog.setMessage(values[0]);
			}
		}

	}

	/**
	 * Deletes a whole folder under a progress dialog: its rows first, then each file, then the
	 * folder directory. A toast and a reload follow.
	 */
	class DeleteTask extends AsyncTask<Void, String, Void>
	{
		ArrayList<VideoListBean> vidList;

		private String folderName;

		private int i = 1;

		public DeleteTask(ArrayList<VideoListBean> vidList, String folderName)
		{
			this.vidList = vidList;
			this.folderName = folderName;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage.setText(getActivity().getString(R.string.deleting));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Rows go before files, so after the reload the folder is gone from the grid even if
			// some file deletions fail.
			dbCommunicator.deleteTableFolder("lockedfiles", folderName);
			for (VideoListBean l : vidList)
			{
				this.publishProgress(String.format(getString(R.string.deleting_items), i++, vidList.size()));

				// The path is built from the file id, not the stored file name.
				fileUtils.deleteFile(GetImageFiles.getFileLocation(l.getFileid()) + "/.GalleryLocker/Videos/"
						+ l.getFolderName() + "/" + l.getFileid());

			}
			// File.delete removes a directory only when it is empty, so the folder stays on disk
			// if any file is left in it.
			new File(Environment.getExternalStorageDirectory() + "/.GalleryLocker/Videos/" + folderName).delete();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}

			Toast.makeText(getActivity(), getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
			// The grid updates when this reload runs updateGridView; the notify just after it
			// redraws the lists as they were.
			new loading_task().execute();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			if (progressDialog != null)
			{
				progressDialog.setMessage(values[0]);
			}
		}

	}

	/** load from preferences */
	private void loadSavePrefUser()
	{
		// Defaults to 0 when the preference has never been saved.
		GETTAG = EPreferences.getInstance(getActivity()).getPreferencesInt("check_password_type", 0);
	}

}
