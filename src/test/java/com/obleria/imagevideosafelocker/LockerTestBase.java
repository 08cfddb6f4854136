package com.obleria.imagevideosafelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.DBLoginCommunicator;
import com.obleria.imagevideosafelocker.gallerylock.MainActivity;
import com.obleria.imagevideosafelocker.gallerylock.TopParentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shared set-up of the job tests: the app's static screen flags start cleared, AsyncTasks run
 * their background part inline, and a few steps a user takes (keypad, dialog buttons) are named.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LockerTestBase {

    @Before
    public void resetApp() {
        TopParentActivity.isResume = false;
        TopParentActivity.isLock = false;
        TopParentActivity.isLoaded = false;
        MainActivity.isHomePress = false;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the main thread has queued, after giving plain worker threads a moment. */
    protected static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the keypad key with that tag: 1-9 the digits, 11 the "0", 10 and 12 the side keys. */
    protected static void press(View screen, int tag) {
        View key = screen.findViewById(R.id.keyContainer).findViewWithTag(tag);
        assertNotNull("key " + tag, key);
        key.performClick();
    }

    protected static void type(View screen, String digits) {
        for (char c : digits.toCharArray()) {
            press(screen, c == '0' ? 11 : c - '0');
        }
    }

    /** Stores a PIN the way the app does: a logininfo row, TAG 0 for the real PIN, 1 for the fake one. */
    protected static void storePin(String pin, int tag) {
        ContentValues values = new ContentValues();
        values.put("password", pin);
        values.put("datetxt", "today");
        values.put("TAG", tag);
        new DBLoginCommunicator(context()).insertvalues(values, "logininfo");
    }

    /** Adds a hidden file's lockedfiles row, as a lock does. */
    protected static void lockedRow(String fileid, String folder, String filename, String path, String type, int tag) {
        ContentValues values = new ContentValues();
        values.put("fileid", fileid);
        values.put("filepath", folder);
        values.put("filename", filename);
        values.put("thumbnailpath", path);
        values.put("type", type);
        values.put("TAG", tag);
        new DBCommunicator(context()).insertvalues(values, "lockedfiles");
    }

    protected static int count(String sql, String... args) {
        Cursor cursor = new DBCommunicator(context()).dbhelper.getReadableDatabase().rawQuery(sql, args);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Makes a file of a few bytes under the emulated external storage. */
    protected static File storageFile(String relativePath) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    /** The intent the screen started last; checks its target when one is given. */
    protected static Intent opened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (screen != null) {
            assertEquals(screen.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    /** The rey dialog the screen showed under that fragment tag. */
    protected static com.rey.material.app.Dialog reyDialog(Activity activity, String tag) throws InterruptedException {
        idle();
        com.rey.material.app.DialogFragment fragment = (com.rey.material.app.DialogFragment)
                ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, fragment);
        return (com.rey.material.app.Dialog) fragment.getDialog();
    }

    protected static void clickPositive(Activity activity, String tag) throws InterruptedException {
        reyDialog(activity, tag).findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        idle();
    }

    protected static void clickNegative(Activity activity, String tag) throws InterruptedException {
        reyDialog(activity, tag).findViewById(com.rey.material.app.Dialog.ACTION_NEGATIVE).performClick();
        idle();
    }

    /** Texts of the visible TextViews under a view, joined by newlines. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
