/*
 * Maps between seven integer language ids and their two-letter codes. getLanguageInt turns a code
 * into its id and getLanguageString turns an id back into its code, so the two are inverses over
 * the seven known values. getLanguage maps a Locale to an id.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import java.util.Locale;

public class LanguageUtils {
    public static final int LANG_ENGLISH = 0;
    public static final int LANG_CATALAN = 1;
    public static final int LANG_DANISH = 2;
    public static final int LANG_FRANCAIS = 3;
    public static final int LANG_HINDI = 4;
    public static final int LANG_INDONESIA = 5;
    public static final int LANG_JAPANESE = 6;

    public static final String STR_LANG_ENGLISH = "en";
    public static final String STR_LANG_CATALAN = "ca";
    public static final String STR_LANG_DANISH = "da";
    public static final String STR_LANG_FRANCAIS = "fr";
    public static final String STR_LANG_HINDI = "hi";
    public static final String STR_LANG_INDONESIA = "in";
    public static final String STR_LANG_JAPANESE = "ja";

    /**
     * Holds all seven ids in ascending order, so each id equals its own index in this array.
     */
    public static final int[] LANGS = {LANG_ENGLISH, LANG_CATALAN, LANG_DANISH, LANG_FRANCAIS, LANG_HINDI, LANG_INDONESIA, LANG_JAPANESE};

    public static int getLanguage(Locale locale) {
        // Every locale, English or not, yields LANG_ENGLISH.
        if (locale.equals(Locale.ENGLISH)) {
            return LANG_ENGLISH;
        }
        return LANG_ENGLISH;
    }

    public static int getLanguageInt(String type) {
        // Matching is exact and case-sensitive, so "EN" or "en_US" gives -1, as does any other
        // unknown code. A null type throws NullPointerException, because equals is called on it.
        if (type.equals(STR_LANG_ENGLISH)) {
            return LANG_ENGLISH;
        }
        if (type.equals(STR_LANG_FRANCAIS)) {
            return LANG_FRANCAIS;
        }
        if (type.equals(STR_LANG_INDONESIA)) {
            return LANG_INDONESIA;
        }
        if (type.equals(STR_LANG_JAPANESE)) {
            return LANG_JAPANESE;
        }
        if (type.equals(STR_LANG_CATALAN)) {
            return LANG_CATALAN;
        }
        if (type.equals(STR_LANG_HINDI)) {
            return LANG_HINDI;
        }
        if (type.equals(STR_LANG_DANISH)) {
            return LANG_DANISH;
        }

        return -1;
    }


    public static String getLanguageString(int i) {
        // Ids outside 0 to 6 fall to the default case and return null, so callers must handle a
        // null code. For example, getLanguageString(3) gives "fr", and getLanguageInt("fr") gives
        // 3 back.
        String language = null;
        switch (i) {
            case LANG_ENGLISH:
                language = STR_LANG_ENGLISH;
                break;
            case LANG_CATALAN:
                language = STR_LANG_CATALAN;
                break;
            case LANG_DANISH:
                language = STR_LANG_DANISH;
                break;
            case LANG_FRANCAIS:
                language = STR_LANG_FRANCAIS;
                break;
            case LANG_HINDI:
                language = STR_LANG_HINDI;
                break;
            case LANG_INDONESIA:
                language = STR_LANG_INDONESIA;
                break;
            case LANG_JAPANESE:
                language = STR_LANG_JAPANESE;
                break;
            default:
                break;
        }
        return language;
    }


}
