package com.obleria.imagevideosafelocker.video.videolocker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.FileUtils;
import com.obleria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.obleria.imagevideosafelocker.image.utils.GetImageFiles;
import com.obleria.imagevideosafelocker.video.utils.GetVideoFiles;

import java.io.File;
import java.io.IOException;

/**
 * Asks the camera app for a recording and locks it into the hidden folder named by the
 * "outputFolder" extra, as VideoChildListActivity locks a phone video. A cancel stores nothing.
 */
public class VideoCaptureActivity extends TopParentActivity {
	private static final int REQUEST_VIDEO_CAPTURE = 1;
	private String outputFolderName;
	private DBCommunicator dbCommunicator;
	private FileUtils fileUtils;
	private int GETTAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		loadSavePrefUser();
		// Recreated while the camera is up (e.g. rotation): the camera is already asked.
		if (savedInstanceState == null) {
			// The camera's screen must not bring up the lock dialog on return.
			isLock = true;
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
		}
	}

	private void init() {
		outputFolderName = getIntent().getStringExtra("outputFolder");
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();
	}

	private void loadSavePrefUser() {
		GETTAG = EPreferences.getInstance(this).getPreferencesInt("check_password_type", 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = getVideoPath(data.getData());
			if (path != null) {
				lockVideo(path);
				Toast.makeText(this, getString(R.string.successfully_locked), Toast.LENGTH_SHORT).show();
				setResult(1111, new Intent());
			}
		}
		finish();
		isLock = true;
	}

	/** The recording's file path: a file:// Uri's path, or a content:// Uri's DATA column. */
	private String getVideoPath(Uri uri) {
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Moves the video to <root>/.GalleryLocker/Videos/<outputFolder>/<new id>, records it in
	 * lockedfiles and removes its media-store entry.
	 */
	private void lockVideo(String path) {
		GetImageFiles.createParentDirectorys();
		String videoId = "" + System.currentTimeMillis();
		File outFile = new File(GetVideoFiles.getFileLocation(path) + "/." + "GalleryLocker" + "/" + "Videos/" + outputFolderName + "/" + videoId);
		ContentValues values = new ContentValues();
		values.put("fileid", videoId);
		values.put("filepath", outputFolderName);
		values.put("filename", new File(path).getName());
		values.put("thumbnailpath", outFile.getAbsolutePath());
		values.put("duration", GetVideoFiles.getDuration(path));
		values.put("filesize", GetVideoFiles.getFileSize(path));
		values.put("type", "video");
		values.put("TAG", GETTAG);
		try {
			fileUtils.moveFile(path, outFile.getAbsolutePath());
			dbCommunicator.insertvalues(values, "lockedfiles");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[] { path });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
