package com.obleria.imagevideosafelocker.image.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Finds the phone's image files, and the storage root that holds a path. Hidden files are stored
 * under <root>/.GalleryLocker/Images/<folder>/<fileid> (Videos for videos).
 */
public class GetImageFiles {
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    private final String[] extensions;
    private ArrayList<String> fileList;

    public GetImageFiles() {
        this(IMAGE_EXTENSIONS);
    }

    protected GetImageFiles(String[] extensions) {
        this.extensions = extensions;
    }

    /** The storage roots: the primary external storage first, then any removable card. */
    public static String[] getStorageDirectories() {
        ArrayList<String> dirs = new ArrayList<String>();
        dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            for (String dir : secondary.split(File.pathSeparator)) {
                if (!dirs.contains(dir)) {
                    dirs.add(dir);
                }
            }
        }
        return dirs.toArray(new String[dirs.size()]);
    }

    /** The root (no trailing slash) that holds the path; the primary root for a file id. */
    public static String getFileLocation(String path) {
        for (String root : getStorageDirectories()) {
            if (path.startsWith(root + "/")) {
                return root;
            }
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Same as getFileLocation. */
    public static String whereFileLocated(String path) {
        return getFileLocation(path);
    }

    /** Makes .GalleryLocker/Images and .GalleryLocker/Videos on the primary root. */
    public static void createParentDirectorys() {
        File locker = new File(Environment.getExternalStorageDirectory(), ".GalleryLocker");
        new File(locker, "Images").mkdirs();
        new File(locker, "Videos").mkdirs();
    }

    /** Absolute paths of the matching files under every root; hidden folders are skipped. */
    public ArrayList<String> getFileList() {
        fileList = new ArrayList<String>();
        for (String root : getStorageDirectories()) {
            addFiles(new File(root));
        }
        return fileList;
    }

    /** The parent folders of the files of the last getFileList(), each once. */
    public ArrayList<String> getAllFolders() {
        if (fileList == null) {
            getFileList();
        }
        ArrayList<String> folders = new ArrayList<String>();
        for (String path : fileList) {
            String parent = new File(path).getParent();
            if (!folders.contains(parent)) {
                folders.add(parent);
            }
        }
        return folders;
    }

    private void addFiles(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                addFiles(child);
            } else if (hasExtension(child.getName())) {
                fileList.add(child.getAbsolutePath());
            }
        }
    }

    private boolean hasExtension(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (lower.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
