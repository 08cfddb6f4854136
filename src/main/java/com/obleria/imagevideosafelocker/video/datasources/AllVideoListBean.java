/*
 * Plain holder filled by VideoListActivity.prepareData: the last segment of a folder's path, and a
 * child list that starts empty and gets one VideoListBean per video found in that folder.
 */
package com.obleria.imagevideosafelocker.video.datasources;

import java.util.ArrayList;

/**
 * A folder and its videos.
 */
public class AllVideoListBean {
    private String foldername;
    private ArrayList<VideoListBean> childList;

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public ArrayList<VideoListBean> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<VideoListBean> childList) {
        this.childList = childList;
    }
}
