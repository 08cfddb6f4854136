package com.obleria.imagevideosafelocker.image.datasources;

import java.io.Serializable;

/**
 * One image: a lockedfiles row, or a phone file to pick (then folderName is the file's full path).
 * Serializable because lists of it travel in intents as "childlist".
 */
public class ImageListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileid;
    private String folderName;
    private String filename;
    private String thumbnailpath;
    private int TAG;
    private boolean selected;

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getThumbnailpath() {
        return thumbnailpath;
    }

    public void setThumbnailpath(String thumbnailpath) {
        this.thumbnailpath = thumbnailpath;
    }

    public void setTAG(int TAG) {
        this.TAG = TAG;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
