package com.obleria.imagevideosafelocker.video.utils;

/**
 * Held by VideoChildListHiddenActivity; the screen opens files itself with an ACTION_VIEW chooser.
 */
public class OpenFilesInDefaultView {
}
