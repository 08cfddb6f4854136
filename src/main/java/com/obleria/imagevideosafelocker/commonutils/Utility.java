package com.obleria.imagevideosafelocker.commonutils;

public class Utility {
    /** Publisher name for the market search. */
    public static final String DEV_NAME = "Sample Studio";
    /** Key of the extra that tells a screen where it was opened from. */
    public static final String FOLDER_KEY = "folder_key";
}
