package com.obleria.imagevideosafelocker.video.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Shows a video's frame as thumbnail, read off the UI thread.
 */
public class BitmapUtils {
    private static final int THUMB_WIDTH = 512;
    private static final int THUMB_HEIGHT = 384;

    public BitmapUtils(Context context) {
    }

    /**
     * Starts reading the frame of the video at path into imageView. A recycled grid cell may get
     * another path before the frame is ready; only the last requested path is shown.
     */
    public void loadBitmap(Context context, String path, ImageView imageView) {
        imageView.setTag(path);
        new ThumbnailTask(path, imageView).execute();
    }

    private static class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final ImageView imageView;

        ThumbnailTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                frame = retriever.getFrameAtTime();
                retriever.release();
            } catch (Exception e) {
                // not a readable video
            }
            if (frame == null) {
                return null;
            }
            return ThumbnailUtils.extractThumbnail(frame, THUMB_WIDTH, THUMB_HEIGHT,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
