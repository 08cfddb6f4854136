package com.obleria.imagevideosafelocker.video.utils;

import android.media.MediaMetadataRetriever;

import com.obleria.imagevideosafelocker.image.utils.GetImageFiles;

import java.io.File;
import java.util.Locale;

/**
 * GetImageFiles for the phone's video files, plus the duration and size shown for each video.
 */
public class GetVideoFiles extends GetImageFiles {
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "m4v", "flv", "avi", "wmv", "mkv", "mpeg",
            "mpg", "vob", "mov", "mpeg4", "divx", "webm"};

    public GetVideoFiles() {
        super(VIDEO_EXTENSIONS);
    }

    /** The video's length as "mm:ss"; "00:00" when it can't be read. */
    public static String getDuration(String path) {
        long millis = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            if (duration != null) {
                millis = Long.parseLong(duration);
            }
        } catch (Exception e) {
            // not a readable video
        }
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    /** The file's size as "12.3 KB" or "4.5 MB". */
    public static String getFileSize(String path) {
        long bytes = new File(path).length();
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }
}
