/*
 * Pairs a folder name with the image beans in it; the list is stored by reference, so later
 * changes the caller makes to it show through getChildList.
 */
package com.obleria.imagevideosafelocker.image.datasources;

import java.util.ArrayList;

/**
 * A folder and its images.
 */
public class AllImageListBean {
    private String foldername;
    private ArrayList<ImageListBean> childList;

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public ArrayList<ImageListBean> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<ImageListBean> childList) {
        this.childList = childList;
    }
}
