/*
 * Shows the user's locked images as a grid of folders, read from the "lockedfiles" table for rows
 * of type 'image' whose TAG matches the password type stored in preferences. onCreateView reads
 * that type, binds and sizes the grid, and wires the listeners; every onStart runs loading_task,
 * whose onPostExecute rebuilds the shared lists on the UI thread, refreshes the grid and writes
 * the file count into MainActivity. Tapping a folder opens ImageChildListHiddenActivity, and a
 * long press offers rename, unlock or delete through confirmation dialogs. Delete and unlock run
 * as AsyncTasks over the folder's child list and trigger a fresh loading_task when done. The
 * adapter, tasks and listeners all share allImages, allFolders, allFiles, adapter and
 * progressDialog.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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
import com.obleria.imagevideosafelocker.commonutils.Common;
import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.FileUtils;
import com.obleria.imagevideosafelocker.commonutils.Utility;
import com.obleria.imagevideosafelocker.commonutils.Utils;
import com.obleria.imagevideosafelocker.image.datasources.AllImageListBean;
import com.obleria.imagevideosafelocker.image.datasources.ImageListBean;
import com.obleria.imagevideosafelocker.image.imagelocker.ImageChildListHiddenActivity;
import com.obleria.imagevideosafelocker.image.utils.GetImageFiles;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageFragment extends Fragment{
	final String TAG = "ImageListHiddenActivity";
	DisplayImageOptions options;
	/**
	 * Password type read from the "check_password_type" preference, default 0; it filters rows by
	 * their TAG column, and the value 1 also switches the empty-grid prompt text.
	 */
	private int GETTAG;
	/**
	 * Created in init and dismissed by getView after an empty folder's DeleteFolderTask is
	 * started; the long-press menu builds its own local Dialog instead.
	 */
	private Dialog builder;

	GridView imageGrid;
	private int deviceModel;
	private DisplayMetrics displayMetrics;
	private int imageWidth;

	/**
	 * Static, so every instance of this fragment shares them; allFolders is also handed to the
	 * child activity and checked for duplicate names when renaming.
	 */
	static ArrayList<String> allFolders;
	static ArrayList<String> allFiles;
	private ImageListBean imageListBean;
	DBCommunicator dbCommunicator;
	ImageListAdapter adapter;
	public ArrayList<String> oldVideoFiles;
	private ProgressDialog progressDialog;
	FileUtils fileUtils;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ProgressView progressWheel;
	/**
	 * One entry per folder, at the same index as its name in allFolders; this is the list the
	 * adapter reads.
	 */
	ArrayList<AllImageListBean> allImages = new ArrayList<>();
	private LinearLayout llAddFolder;
	private TextView tvAddImageFolder;
	View inflate;
	/**
	 * A quarter of the per-column share of the screen width, taken off each column and partly
	 * reused as vertical spacing.
	 */
	private int spaceValue;
	/**
	 * Posts the 100 ms delayed hide of a cell's pressed overlay.
	 */
	Handler handler=new Handler();
	
	/**
	 * Clears the shared ImageLoader memory cache each time a fragment is constructed, so
	 * thumbnails are decoded again rather than served from earlier cached bitmaps.
	 */
	public ImageFragment() {
		imageLoader.clearMemoryCache();
		
	}
	public static ImageFragment newInstance() {
		return new ImageFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Order matters: GETTAG must be loaded before addListener picks the prompt text and before
		// any query, and bindView must run before init sets the grid's column width.
		inflate = inflater.inflate(R.layout.imagelist_hidden_activity, container, false);
		loadSavePrefUser();
		bindView();
		init();
		addListener();
		return inflate;
	}	
	private void bindView() {
		imageGrid = (GridView) inflate.findViewById(R.id.imageGrid); 
		llAddFolder = (LinearLayout) inflate.findViewById(R.id.llAddFolder);
		tvAddImageFolder = (TextView) inflate.findViewById(R.id.tvAddImageFolder);
	}

	private void init() {
		builder=new Dialog(getActivity(),R.style.dialog);
		dbCommunicator = new DBCommunicator(getActivity());
		fileUtils = new FileUtils();
		// Every failure path shows the same placeholder; power-of-two subsampling and RGB_565, at
		// 2 bytes per pixel instead of 4 for ARGB_8888, keep the in-memory thumbnails small.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image)      
				.showImageForEmptyUri(R.drawable.ic_image) 
				.showImageOnFail(R.drawable.ic_image)        
				.cacheInMemory(true)                       
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)       
				.resetViewBeforeLoading(true)                                        
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build();                                

		allFiles = new ArrayList<String>();
		allFolders=new ArrayList<>();
		deviceModel = Common.getDeviceModel(getActivity());
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Column count depends on the device class: 1 = phone, 2 = 7" tablet, 3 = 10" tablet
		if (deviceModel == 1) {
			imageWidth= displayMetrics.widthPixels / 2;
		} else if (deviceModel == 2) {
			imageWidth= displayMetrics.widthPixels / 3;
		} else if (deviceModel == 3) {
			imageWidth= displayMetrics.widthPixels / 4;
		}
		// Example: on a phone 1080 px wide, 1080 / 2 = 540, space = 135, column width = 405 and
		// vertical spacing = 67. A device class other than 1 to 3 leaves imageWidth at 0.
		spaceValue=imageWidth / 4;
		imageWidth =imageWidth- spaceValue;
		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue/2);
		dbCommunicator=new DBCommunicator(getActivity());
	}
	
	private void addListener() {
		imageGrid.setOnItemClickListener(new GridItemClickListener());
		imageGrid.setOnItemLongClickListener(new GridItemLongClickListener());
		// Tints the add icon gray_300 at runtime instead of shipping a second drawable.
		inflate.findViewById(R.id.btnAddImgSymbol).setBackgroundDrawable(Utils.getTintDrawable(getActivity(), R.drawable.ic_add,getResources().getColor(R.color.gray_300)));
		// With password type 1, the empty-grid prompt uses a different string resource.
		if (GETTAG == 1) {
			tvAddImageFolder.setText(getResources().getString(R.string.create_new_folder_lets_start_import_your_fake_images));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The tasks' onPostExecute and onProgressUpdate null-check progressDialog, so a task that
		// outlives the pause does not touch a dismissed dialog.
		if(progressDialog!=null)
			progressDialog.dismiss();
		progressDialog=null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads every time the fragment becomes visible, including on return from the child
		// activity, where images may have been added or removed.
		new loading_task().execute();
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * One cell per folder, showing its name, its image count and its first image as a cover.
	 */
	class ImageListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ImageListAdapter(Activity context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return allImages.size();
		}
		public Object getItem(int position) {
			return allImages.get(position);
		}
		/**
		 * Every row reports id 0; the click listeners work from position alone.
		 */
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ClickableViewAccessibility") 
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View-holder pattern: find the child views once per inflated cell and keep them in
			// the tag for recycled cells.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagelist_folder_items, null);
				holder.overall_relative_parent=(RelativeLayout)convertView.findViewById(R.id.overall_relative_parent);
				holder.image_relative_parent = (RelativeLayout)convertView.findViewById(R.id.image_relative_parent);
				holder.imgView1 = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.txtFolder = (TextView) convertView.findViewById(R.id.folderNameDisplay);
				holder.folderImageSize = (TextView) convertView.findViewById(R.id.folderImageSize);
				holder.overall_relative_parent_overlay=(RelativeLayout)convertView.findViewById(R.id.overall_relative_parent_overlay);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			final AllImageListBean allImageListBean = allImages.get(position);
			if (allImages.size() > 0) {
				holder.txtFolder.setText(String.valueOf(allImageListBean.getFoldername()));
				holder.folderImageSize.setText(String.valueOf(allImageListBean.getChildList().size()));
				if (allImageListBean.getChildList().size()>0) {
					imageLoader.displayImage("file://"+allImageListBean.getChildList().get(0).getThumbnailpath(),holder.imgView1,options);
				}else{
					// A folder with no children starts DeleteFolderTask to clear its rows and
					// files; that task's reload then drops the folder from the grid.
					new DeleteFolderTask(allImageListBean.getChildList(),allImageListBean.getFoldername()).execute();
					builder.dismiss();
				}
				holder.txtFolder.setSelected(true);
				// Reset, because a recycled cell may still show the overlay from an earlier touch.
				holder.overall_relative_parent_overlay.setVisibility(View.GONE);
				
				final ViewHolder sat=holder;
				// Briefly show the pressed overlay on touch down
				convertView.setOnTouchListener(new View.OnTouchListener() {

					 @Override  
				    public boolean onTouch(View v, MotionEvent event) {  
					       switch(event.getAction()){  
			                case MotionEvent.ACTION_DOWN:  
			                {  
			                	sat.overall_relative_parent_overlay.setVisibility(View.VISIBLE);
			                    handler.postDelayed(new Runnable() {  
				               @Override      
				               public void run() {      
				            	   sat.overall_relative_parent_overlay.setVisibility(View.GONE);
				               }      
				           }, 100);
			                } 
			              }  
			              return false;  
			            }
					 
				});
				
			}
			return convertView;
		}    
		private class ViewHolder {
			ImageView imgView1;
			RelativeLayout image_relative_parent;
			RelativeLayout overall_relative_parent;
			RelativeLayout overall_relative_parent_overlay;
			TextView txtFolder;
			TextView folderImageSize;
		}

	}
	class GridItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if(allImages.size()>0){
			AllImageListBean allImageListBean =allImages.get(position);
				Intent intent=new Intent(getActivity(),ImageChildListHiddenActivity.class);
				// The child screen receives the "MAIN" folder key, the tapped folder's name and
				// the full folder list; CLEAR_TOP removes activities above an existing instance of
				// it.
				intent.putExtra(Utility.FOLDER_KEY, "MAIN");
				intent.putExtra("foldername",allImageListBean.getFoldername());
				intent.putStringArrayListExtra("allfolders", allFolders);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Runs on the UI thread, from loading_task's onPostExecute, because the adapter reads these
	 * lists. It rebuilds three lists: allFiles holds one name per row, while allFolders and
	 * allImages hold one entry per folder at the same index. The lookup at indexOf depends on that
	 * pairing.
	 */
	private void loadHiddenFilesFromDB() {

		allFiles.clear();
		allFolders.clear();
		allImages.clear();
		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
		try {
			// Columns are read by index: 0 file id, 1 folder name, 2 file name, 3 thumbnail path,
			// 4 tag.
			Cursor c = db.rawQuery("select * from lockedfiles where type='image' AND  TAG = '"+GETTAG+"'", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					imageListBean = new ImageListBean();
					imageListBean.setFileid(c.getString(0));
					imageListBean.setFolderName(c.getString(1));
					imageListBean.setFilename(c.getString(2));
					imageListBean.setThumbnailpath(c.getString(3));
					imageListBean.setTAG(c.getInt(4));
					// Rows with an empty file name are skipped entirely: they neither count in
					// allFiles nor create a folder.
					if (!TextUtils.isEmpty(c.getString(2))) {
						allFiles.add(c.getString(2));
						// The first row of a folder creates its bean and later rows are appended
						// through indexOf. Example: rows (F1,a), (F2,b), (F1,c) give allFolders
						// [F1, F2], with allImages[0] holding a and c.
						if (!allFolders.contains(c.getString(1))) {
							allFolders.add(c.getString(1));
							AllImageListBean allImageListBean=new AllImageListBean();
							allImageListBean.setFoldername(c.getString(1));
							ArrayList<ImageListBean> childList = new ArrayList<ImageListBean>();
							if (!TextUtils.isEmpty(c.getString(2))) {
								childList.add(imageListBean);
							}
							allImageListBean.setChildList(childList);
							allImages.add(allImageListBean);
						}else{
							allImages.get(allFolders.indexOf(c.getString(1))).getChildList().add(imageListBean);
						}
					}

				} while (c.moveToNext());
			}
			// If the query throws, the stack trace is printed and the lists stay cleared or partly
			// filled, so the grid shows whatever was read.
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * doInBackground does nothing; the work happens in onPostExecute on the UI thread, so the
	 * reload runs later than the caller's execute call.
	 */
	class loading_task extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {}

		protected Void doInBackground(Void... arg0) {
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadHiddenFilesFromDB();
			updateGridView();
		}
	}

	private void updateGridView() {
		// The adapter is created once and refreshed afterwards, also when the last folder is gone.
		// With no folders, the "add folder" prompt is shown instead of the grid.
		if (imageGrid != null && allImages!=null && allImages.size()>0) {
			if (adapter==null) {
				adapter = new ImageListAdapter(getActivity());
				imageGrid.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			llAddFolder.setVisibility(View.GONE);
		}else{
			if (adapter!=null)
				adapter.notifyDataSetChanged();
			if (llAddFolder!=null) {
				llAddFolder.setVisibility(View.VISIBLE);
			}
		}
		// The count shown in MainActivity is the number of named image rows, not the number of
		// folders.
		MainActivity.tvImageCount.setText(String.valueOf(allFiles.size()));
	}
	
	/**
	 * Returns true to consume the long press, so the item click does not also open the folder.
	 */
	class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			final AllImageListBean allImageListBean =allImages.get(position);
			final Dialog builder=new Dialog(getActivity(),R.style.dialog);
			builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(R.layout.item_long_click_custom_dialog);
			builder.show();
			com.rey.material.widget.TextView tvRename=(com.rey.material.widget.TextView)builder.findViewById(R.id.tvRename);
			com.rey.material.widget.TextView tvUnloclFolder=(com.rey.material.widget.TextView)builder.findViewById(R.id.tvUnloclFolder);
			com.rey.material.widget.TextView tvDelete=(com.rey.material.widget.TextView)builder.findViewById(R.id.tvDelete);
			tvRename.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// These option strings must match the ones doLongClick compares against.
					doLongClick("Rename" , allImageListBean);
					builder.dismiss();
				}
			});
			tvUnloclFolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doLongClick("UnLock Folder" , allImageListBean);
					builder.dismiss();
				}
			});
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doLongClick("Delete" , allImageListBean);
					builder.dismiss();
				}
			});

			return true;
		}

	}
	private void loadSavePrefUser() {
		EPreferences preferences = EPreferences.getInstance(getActivity());
		GETTAG = preferences.getPreferencesInt("check_password_type", 0);
	}

	/**
	 * Used for folders found empty in getView. It differs from DeleteTask in resolving paths with
	 * whereFileLocated, counting progress from 0, showing no progress dialog and leaving the
	 * folder directory in place.
	 */
	class DeleteFolderTask extends AsyncTask<Void, String, Void>{
		private ArrayList<ImageListBean> listBeans;
		private String folderName;
		private int i=0;
		public DeleteFolderTask(ArrayList<ImageListBean> arrayList,String folderName) {
			this.listBeans=arrayList;
			this.folderName=folderName;
		}

		@Override
		protected Void doInBackground(Void... param) {
				// Rows go first, so a reload after this task no longer lists the folder even if
				// some file deletions fail.
				dbCommunicator.deleteTableFolder("lockedfiles",folderName);  
				for (ImageListBean imageListBean : listBeans) {
					publishProgress(String.format(getString(R.string.deleting_items), i++,listBeans.size()));
					// Stored files are named by their file id, under
					// <location>/.GalleryLocker/Images/<folder>/.
					fileUtils.deleteFile(GetImageFiles.whereFileLocated(imageListBean.getFileid())+"/."+"GalleryLocker"
							+"/"+"Images/"+imageListBean.getFolderName()+"/"+imageListBean.getFileid());
				}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			new loading_task().execute();
			// Refreshes at once; updateGridView refreshes again when the queued reload finishes.
			adapter.notifyDataSetChanged();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}
	}


	/**
	 * Dispatches on the option text from the long-press menu; each branch shows a material
	 * DialogFragment whose positive action does the work.
	 */
	private void doLongClick(String option ,final AllImageListBean allImageListBean){
		if (option.equals("Delete")) {
			com.rey.material.app.Dialog.Builder builder =new SimpleDialog.Builder(R.style.SimpleDialogLight) {
				public void onPositiveActionClicked(DialogFragment fragment) {
					new DeleteTask(allImageListBean.getChildList(),allImageListBean.getFoldername()).execute();
					super.onPositiveActionClicked(fragment);
				}
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};
			((SimpleDialog.Builder)builder).message(getResources().getString(R.string.are_you_sure_u_want_to_delete)+" "+allImageListBean.getFoldername()+" "+getResources().getString(R.string.folder))          
			.positiveAction(getResources().getString(R.string.delete))
			.negativeAction(getResources().getString(R.string.cancel));
			DialogFragment dd = DialogFragment.newInstance(builder);
			dd.show(getFragmentManager(), "a");
		}else if(option.equals("Rename")){
			com.rey.material.app.Dialog.Builder builder =new SimpleDialog.Builder(R.style.SimpleDialogLight) {
				protected void onBuildDone(com.rey.material.app.Dialog dialog) {
					dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				};
				public void onPositiveActionClicked(DialogFragment fragment) {

					// The new name comes from the custom_et_password field of
					// layout_dialog_custom.
					EditText edtName=(EditText)fragment.getDialog().findViewById(R.id.custom_et_password);
					String newName=edtName.getText().toString();
					// A blank or whitespace-only name only shows a toast and skips the base
					// builder's positive-action handling.
					if (edtName.getText().toString().trim().length()>0) {
						if (newName.equals(allImageListBean.getFoldername())) {
							Toast.makeText(getActivity(), getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();
						}else{
							if (newName.length()!=0) {
								// Rows, paths and directory are renamed only when no folder of that
								// name is already listed.
								if (!allFolders.contains(newName.trim())) {
									// After the folder name is updated in the rows, each thumbnail
									// path is rebuilt from its grandparent, the new name and its
									// file name, e.g. /s/.GalleryLocker/Images/Old/123 becomes
									// /s/.GalleryLocker/Images/New/123.
									dbCommunicator.updateRenameFolder(newName,allImageListBean.getFoldername(),"lockedfiles");
									for (int j = 0; j < allImageListBean.getChildList().size(); j++) {
										File ff = new File(allImageListBean.getChildList().get(j).getThumbnailpath());

										dbCommunicator.updateThumbnailPath(new File(ff.getParentFile().getParentFile(),newName
												+File.separator+ff.getName()).getAbsolutePath(),ff.getAbsolutePath(),"lockedfiles");
									}

									// Renames the folder's directory on disk to match the paths
									// just written to the database.
									new File(Environment
											.getExternalStorageDirectory()	+ "/.GalleryLocker/Images/"+allImageListBean.getFoldername()).renameTo(new File(
													Environment.getExternalStorageDirectory()+ "/.GalleryLocker/Images/"
															+ newName));
								}
							}
							// Reloads so the grid shows the new folder name.
							new loading_task().execute();
							for (int i = 0; i < allImageListBean.getChildList().size(); i++) {
								if (newName.equals(allImageListBean.getFoldername())) {
									Toast.makeText(getActivity(), getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();
								}
							}
						}
						super.onPositiveActionClicked(fragment);
					}else{
						Toast.makeText(getActivity(), getResources().getString(R.string.enter_folder_name), Toast.LENGTH_SHORT).show();
					}
				}

				public void onNegativeActionClicked(DialogFragment fragment) {

					super.onNegativeActionClicked(fragment);
				}
			};    
			builder.title(getResources().getString(R.string.rename_folder))
			.positiveAction(getResources().getString(R.string.rename))
			.negativeAction(getResources().getString(R.string.cancel))
			.contentView(R.layout.layout_dialog_custom);    
			DialogFragment dd = DialogFragment.newInstance(builder);
			dd.show(getFragmentManager(), "a");
		}

		if (option.equals("UnLock Folder")) {
			com.rey.material.app.Dialog.Builder builder =new SimpleDialog.Builder(R.style.SimpleDialogLight) {
				public void onPositiveActionClicked(DialogFragment fragment) {
					// Unlocks the whole child list of the pressed folder.
					new UnLockingTask(allImageListBean.getChildList()).execute();
					super.onPositiveActionClicked(fragment);
				}

				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};
			((SimpleDialog.Builder)builder).message(getResources().getString(R.string.are_you_sure_u_want_to_unlock_folder)+" "+allImageListBean.getFoldername()+" ?")          
			.positiveAction(getResources().getString(R.string.unlock))
			.negativeAction(getResources().getString(R.string.cancel));
			DialogFragment dd = DialogFragment.newInstance(builder);
			dd.show(getFragmentManager(), "a");
		}
	}
	/**
	 * Deletes a folder chosen by the user: removes its rows, deletes each stored file while
	 * publishing "n of total" progress, then removes the folder directory. File.delete only
	 * removes an empty directory, which is why that step comes last.
	 */
	class DeleteTask extends AsyncTask<Void, String, Void>{
		private ArrayList<ImageListBean> listBeans;
		private String folderName;
		private int i=1;
		public DeleteTask(ArrayList<ImageListBean> arrayList,String folderName) {
			this.listBeans=arrayList;
			this.folderName=folderName;
		}

		@Override
		protected Void doInBackground(Void... param) {
			dbCommunicator.deleteTableFolder("lockedfiles",folderName);  
			for (ImageListBean imageListBean : listBeans) {
				publishProgress(String.format(getString(R.string.deleting_items), i++,listBeans.size()));
				fileUtils.deleteFile(GetImageFiles.getFileLocation(imageListBean.getFileid())+"/."+"GalleryLocker"
						+"/"+"Images/"+imageListBean.getFolderName()+"/"+imageListBean.getFileid());
			}
			new File(Environment
					.getExternalStorageDirectory()	+ "/.GalleryLocker/Images/"+folderName).delete();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// May be null if onPause ran while the task was working.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			Toast.makeText(getActivity(), getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
			new loading_task().execute();
			adapter.notifyDataSetChanged();
		}

		/**
		 * show() comes before setContentView because ProgressDialog builds its own layout when
		 * shown; setting the custom layout afterwards replaces it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity(),R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage=(TextView)progressDialog.findViewById(R.id.tvPdMessage);
			progressWheel=(ProgressView)progressDialog.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage.setText(getActivity().getString(R.string.deleting));
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if(progressDialog!=null){
				progressDialog.setMessage(values[0]);
			}
		}
	}
	/**
	 * Moves every image of a folder out of the locker into
	 * GalleryLocker_UnLocked_Pic/Images/<folder> on external storage, restoring each file's
	 * original name, with progress counted from 1.
	 */
	class UnLockingTask extends AsyncTask<Void, String, Void>{
		private ArrayList<ImageListBean> listBeans;
		private int i=1;
		public UnLockingTask(ArrayList<ImageListBean> arrayList) {
			this.listBeans=arrayList;
		}

		@Override
		protected Void doInBackground(Void... param) {
			// For each image: ensure the target directory exists, move the stored file out under
			// its file name, drop its database row, then ask the media scanner to index it so the
			// gallery can list it.
			for (ImageListBean imageListBean : listBeans) {
				publishProgress(String.format(getString(R.string.unlocking_items),i++, listBeans.size()));
				String fileLoc = GetImageFiles.getFileLocation(imageListBean.getFileid());
				new File(fileLoc	+ "/GalleryLocker_UnLocked_Pic/"+"Images/"+imageListBean.getFolderName()).mkdirs();
				File cuurentFile_new=new File(imageListBean.getThumbnailpath());
				// The destination uses the bean's file name, while the source is the stored file
				// at the thumbnail path.
				File movePath =new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/."+"/GalleryLocker_UnLocked_Pic/"+"/"+"Images/"+File.separator+imageListBean.getFolderName()+File.separator+imageListBean.getFilename());
				try {
					// A failed move is only logged, and the row stays so the image stays listed.
					fileUtils.moveFile(cuurentFile_new.getAbsolutePath(), movePath.getAbsolutePath());
					dbCommunicator.deleteTableRow("lockedfiles", imageListBean.getFileid());
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The scan is requested whether or not the move succeeded; its completion callback
				// does nothing.
				MediaScannerConnection.scanFile(getActivity(), 
						new String[] { movePath.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {

					}
				});
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Null when onPause has already dismissed it.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			Toast.makeText(getActivity(), getString(R.string.successfully_unlocked), Toast.LENGTH_SHORT).show();
			new loading_task().execute();
			// Refreshes at once; the queued reload refreshes the grid again once the unlocked rows
			// are gone.
			adapter.notifyDataSetChanged();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity(),R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage=(TextView)progressDialog.findViewById(R.id.tvPdMessage);
			progressWheel=(ProgressView)progressDialog.findViewById(R.id.progress_wheel);
			progressWheel.start();
			// The unlock dialog shows the generic loading text; onProgressUpdate then sets the
			// per-item message.
			tvPdMessage.setText(getActivity().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if(progressDialog!=null){
				progressDialog.setMessage(values[0]);
			}
		}
	}

}
