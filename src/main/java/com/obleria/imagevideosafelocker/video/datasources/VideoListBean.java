/*
 * Adds two display strings to ImageListBean. VideoListActivity fills duration from
 * GetVideoFiles.getDuration ("mm:ss") and filesize from getFileSize. Lists of these beans travel
 * as an Intent extra, so they must be serializable.
 */
package com.obleria.imagevideosafelocker.video.datasources;

import com.obleria.imagevideosafelocker.image.datasources.ImageListBean;

/**
 * One video: as ImageListBean, plus its duration and size as display text.
 */
public class VideoListBean extends ImageListBean {
    private static final long serialVersionUID = 1L;

    private String duration;
    private String filesize;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }
}
