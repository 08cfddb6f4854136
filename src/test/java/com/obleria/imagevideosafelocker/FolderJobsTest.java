/*
 * Drives MainActivity under Robolectric to check how its image and video tabs create, list,
 * rename, unlock and delete hidden folders. Each test seeds lockedfiles rows, sometimes with files
 * under external storage, then starts the activity through startMain. It then acts on a tab's
 * GridView by clicks, long presses and dialog buttons, and checks the table, the files and any
 * started intent. Grid contents are read back as text by cells, so a grid compares as a string of
 * count and folder-name pairs. The password type given to startMain decides which TAG's rows the
 * tabs show and which TAG a new folder gets.
 */
package com.obleria.imagevideosafelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.Utils;
import com.obleria.imagevideosafelocker.gallerylock.ImageFragment;
import com.obleria.imagevideosafelocker.gallerylock.MainActivity;
import com.obleria.imagevideosafelocker.gallerylock.VideoFragment;
import com.obleria.imagevideosafelocker.image.imagelocker.ImageChildListHiddenActivity;
import com.obleria.imagevideosafelocker.video.videolocker.VideoChildListHiddenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 8-11 and 23: the hidden folders of MainActivity's two tabs, and the lockedfiles rules they rest on
 * (columns read back by position; TAG separating the real and the fake PIN's folders).
 */
public class FolderJobsTest extends LockerTestBase {

    @Test
    public void newImageFolder() throws Exception {
        // The seeded row uses TAG 1, the same value startMain(1) stores as the password type, and
        // stands as an existing image folder named Trips.
        lockedRow("1", "Trips", "a.jpg", "/x/1", "image", 1);
        MainActivity main = startMain(1);
        View add = main.findViewById(R.id.btnAddFolder);

        add.performClick();
        // A name of one space is refused with the enter-name toast, and the existing name Trips is
        // refused with the already-exists toast.
        createFolder(main, " ");
        assertEquals(main.getString(R.string.enter_folder_name), ShadowToast.getTextOfLatestToast());
        createFolder(main, "Trips");
        assertEquals(main.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt added a row, so the table still holds only the seeded one.
        assertEquals(1, count("select * from lockedfiles"));

        add.performClick();
        createFolder(main, "Beach");
        // A new folder is a row whose filepath is the folder name and whose filename is empty,
        // with TAG equal to the password type set by startMain(1).
        assertEquals(1, count("select * from lockedfiles where filepath='Beach' and filename='' and type='image' and TAG=1"));
        assertTrue(new File(ext(), ".GalleryLocker/Images/Beach").isDirectory());
        // After creating the folder, the activity opens it at once, passing its name in the
        // foldername extra.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageChildListHiddenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Beach", opened.getStringExtra("foldername"));
    }

    @Test
    public void newVideoFolder() throws Exception {
        lockedRow("1", "Clips", "a.mp4", "/x/1", "video", 0);
        MainActivity main = startMain(0);
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(1);
        View add = main.findViewById(R.id.btnAddFolder);

        add.performClick();
        createFolder(main, "Clips");
        assertEquals(main.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("select * from lockedfiles"));

        add.performClick();
        createFolder(main, "Party");
        // Under password type 0 the new video folder row gets TAG 0.
        assertEquals(1, count("select * from lockedfiles where filepath='Party' and filename='' and type='video' and TAG=0"));
        assertTrue(new File(ext(), ".GalleryLocker/Videos/Party").isDirectory());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoChildListHiddenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Party", opened.getStringExtra("foldername"));
    }

    @Test
    public void imageFolders() throws Exception {
        // Four hidden images in three folders: Trips holds fileids 11 and 12, Work holds 13 and
        // Home holds 14.
        hidden("Images", "Trips", "11", "a.jpg");
        hidden("Images", "Trips", "12", "b.jpg");
        File work = hidden("Images", "Work", "13", "c.jpg");
        File home = hidden("Images", "Home", "14", "d.jpg");
        MainActivity main = startMain(0);
        GridView grid = grid(main, ImageFragment.class);
        assertEquals("2\nTrips\n1\nWork\n1\nHome\n", cells(grid));
        // The header counts files, not folders: 4 images in 3 folders shows 4.
        assertEquals("4", MainActivity.tvImageCount.getText().toString());

        longPress(grid, "Trips", R.id.tvRename);
        rename(main, "Work");
        // Renaming to the existing folder Work changes nothing. In LIKE, '_' matches one
        // character, so '.../Trips/1_' matches the two Trips files, 11 and 12.
        assertEquals(2, count("select * from lockedfiles where filepath='Trips' and thumbnailpath like ?",
                ext() + "/.GalleryLocker/Images/Trips/1_"));
        longPress(grid, "Trips", R.id.tvRename);
        // A rename to a free name updates both filepath and thumbnailpath in every row and renames
        // the folder's directory.
        rename(main, "Travel");
        assertEquals(2, count("select * from lockedfiles where filepath='Travel' and thumbnailpath like ?",
                ext() + "/.GalleryLocker/Images/Travel/1_"));
        assertTrue(new File(ext(), ".GalleryLocker/Images/Travel/12").exists());
        assertFalse(new File(ext(), ".GalleryLocker/Images/Trips").exists());

        longPress(grid, "Work", R.id.tvUnloclFolder);
        clickPositive(main, "a");
        assertFalse(work.exists());
        // Unlocking moves each file out under its original filename (fileid 13 becomes c.jpg) into
        // GalleryLocker_UnLocked_Pic/Images/<folder>, and drops its rows.
        assertTrue(new File(ext(), "GalleryLocker_UnLocked_Pic/Images/Work/c.jpg").exists());
        assertEquals(0, count("select * from lockedfiles where filepath='Work'"));

        longPress(grid, "Home", R.id.tvDelete);
        clickPositive(main, "a");
        // Deleting removes the hidden file and its rows without moving anything out.
        assertFalse(home.exists());
        assertEquals(0, count("select * from lockedfiles where filepath='Home'"));

        assertEquals("2\nTravel\n", cells(grid));
        // Only Travel's two images are left, so the header drops from 4 to 2.
        assertEquals("2", MainActivity.tvImageCount.getText().toString());
    }

    /** Rename and unlock; the video delete runs the image tab's steps, checked in imageFolders. */
    @Test
    public void videoFolders() throws Exception {
        hidden("Videos", "Clips", "21", "a.mp4");
        hidden("Videos", "Clips", "22", "b.mp4");
        File party = hidden("Videos", "Party", "23", "c.mp4");
        MainActivity main = startMain(0);
        GridView grid = grid(main, VideoFragment.class);
        assertEquals("2\nClips\n1\nParty\n", cells(grid));
        assertEquals("3", MainActivity.tvVideoCount.getText().toString());

        longPress(grid, "Clips", R.id.tvRename);
        rename(main, "Movies");
        // The pattern '.../Movies/2_' matches fileids 21 and 22, so both Clips rows moved to
        // Movies.
        assertEquals(2, count("select * from lockedfiles where filepath='Movies' and thumbnailpath like ?",
                ext() + "/.GalleryLocker/Videos/Movies/2_"));
        assertTrue(new File(ext(), ".GalleryLocker/Videos/Movies/22").exists());
        assertFalse(new File(ext(), ".GalleryLocker/Videos/Clips").exists());

        longPress(grid, "Party", R.id.tvUnloclFolder);
        clickPositive(main, "a");
        assertFalse(party.exists());
        // Unlocked videos go to a Videos subfolder of the same unlocked root the images use.
        assertTrue(new File(ext(), "GalleryLocker_UnLocked_Pic/Videos/Party/c.mp4").exists());
        assertEquals(0, count("select * from lockedfiles where filepath='Party'"));

        assertEquals("2\nMovies\n", cells(grid));
        assertEquals("2", MainActivity.tvVideoCount.getText().toString());
    }

    /** A file where the unlocked folder must go stops the move: the hidden files keep their rows. */
    @Test
    public void unlockKeepsWhatItCannotMove() throws Exception {
        File image = hidden("Images", "Work", "13", "c.jpg");
        File video = hidden("Videos", "Party", "23", "c.mp4");
        // Plain files occupy the paths the unlocked Work and Party folders need, so neither unlock
        // can create its target directory.
        storageFile("GalleryLocker_UnLocked_Pic/Images/Work");
        storageFile("GalleryLocker_UnLocked_Pic/Videos/Party");
        MainActivity main = startMain(0);

        longPress(grid(main, ImageFragment.class), "Work", R.id.tvUnloclFolder);
        clickPositive(main, "a");
        longPress(grid(main, VideoFragment.class), "Party", R.id.tvUnloclFolder);
        clickPositive(main, "a");
        assertTrue(image.exists() && video.exists());
        assertEquals(1, count("select * from lockedfiles where fileid='13' and filepath='Work'"));
        assertEquals(1, count("select * from lockedfiles where fileid='23' and filepath='Party'"));
    }

    /** A reload reads the rows once the main thread runs it, and tells the grid, also when no folder is left. */
    @Test
    public void reloadChangesTheGridOnTheMainThread() throws Exception {
        hidden("Images", "Trips", "11", "a.jpg");
        hidden("Videos", "Clips", "21", "a.mp4");
        // The controller is kept so the test can stop and restart the activity itself.
        ActivityController<MainActivity> controller = startMainController();
        GridView[] grids = {grid(controller.get(), ImageFragment.class), grid(controller.get(), VideoFragment.class)};
        // The rows are cleared only while the activity is stopped, so the restart below must
        // reload both tabs.
        controller.pause().stop();
        new DBCommunicator(context()).dbhelper.getWritableDatabase().delete("lockedfiles", null, null);

        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected into the list instead of running, so the test chooses when
        // the background part runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        controller.restart().start();
        // Running the collected tasks on the test thread does only the background part.
        for (Runnable task : background) {
            task.run();
        }
        for (GridView grid : grids) {
            // Until the main looper runs, each adapter still reports its one old folder.
            assertEquals(1, grid.getAdapter().getCount());
        }
        idle();
        for (GridView grid : grids) {
            assertEquals(0, grid.getAdapter().getCount());
            // After idle, the adapters and the GridViews both report zero, so the grids were told
            // of the change even though no folder is left.
            assertEquals(0, grid.getCount());
        }
    }

    @Test
    public void oldFilesMoveIntoTheirFolders() throws Exception {
        // Files lying directly in .GalleryLocker, outside Images and Videos, are the old layout
        // that starting MainActivity moves into folders.
        File png = new File(ext(), ".GalleryLocker/pic.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File clip = storageFile(".GalleryLocker/clip.mp4");
        MainActivity main = startMain(0);

        // The moved files keep their names and go into the folders named by Utils.OLD_IMAGES and
        // Utils.OLD_VIDEO.
        File image = new File(ext(), ".GalleryLocker/Images/" + Utils.OLD_IMAGES + "/pic.png");
        File video = new File(ext(), ".GalleryLocker/Videos/" + Utils.OLD_VIDEO + "/clip.mp4");
        assertTrue(image.exists() && video.exists());
        assertFalse(png.exists() || clip.exists());
        // Each moved file gets a TAG 0 row whose thumbnailpath is the file's new absolute path.
        assertEquals(1, count("select * from lockedfiles where filepath=? and filename='pic.png' and thumbnailpath=?"
                + " and type='image' and TAG=0", Utils.OLD_IMAGES, image.getAbsolutePath()));
        assertEquals(1, count("select * from lockedfiles where filepath=? and filename='clip.mp4' and thumbnailpath=?"
                + " and type='video' and TAG=0", Utils.OLD_VIDEO, video.getAbsolutePath()));
        // The tabs read these rows back by column position: folder 1, file name 2.
        assertEquals("1\n" + Utils.OLD_IMAGES + "\n", cells(grid(main, ImageFragment.class)));
        assertEquals("1\n" + Utils.OLD_VIDEO + "\n", cells(grid(main, VideoFragment.class)));
    }

    @Test
    public void fakePinShowsOnlyItsFolders() throws Exception {
        // Image and video rows under both TAG values. Started with password type 1, the tabs show
        // only the TAG 1 folders: Fake with 1 image and FakeV with 2 videos.
        lockedRow("1", "Real", "a.jpg", "/x/1", "image", 0);
        lockedRow("2", "Real", "b.jpg", "/x/2", "image", 0);
        lockedRow("3", "Fake", "c.jpg", "/x/3", "image", 1);
        lockedRow("4", "RealV", "d.mp4", "/x/4", "video", 0);
        lockedRow("5", "FakeV", "e.mp4", "/x/5", "video", 1);
        lockedRow("6", "FakeV", "f.mp4", "/x/6", "video", 1);
        MainActivity main = startMain(1);
        assertEquals("1\nFake\n", cells(grid(main, ImageFragment.class)));
        assertEquals("2\nFakeV\n", cells(grid(main, VideoFragment.class)));
        assertEquals("1", MainActivity.tvImageCount.getText().toString());
        assertEquals("2", MainActivity.tvVideoCount.getText().toString());
    }

    private static File ext() {
        // Every path the tests build is relative to this root.
        return Environment.getExternalStorageDirectory();
    }

    private static MainActivity startMain(int passwordType) throws InterruptedException {
        // The preference is written before the activity is built, so MainActivity reads it when it
        // starts.
        EPreferences.getInstance(context()).setPreferencesInt("check_password_type", passwordType);
        return startMainController().get();
    }

    private static ActivityController<MainActivity> startMainController() throws InterruptedException {
        EPreferences.getInstance(context()).setPreferencesStr("recovery_mail", "a@b.c");
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the pending main-thread work, so the tabs' grids are filled before the activity is
        // returned.
        idle();
        return main;
    }

    /** A hidden file as a lock leaves it: .GalleryLocker/<kind>/<folder>/<fileid>, with its row. */
    private static File hidden(String kind, String folder, String fileid, String filename) throws IOException {
        // The stored thumbnailpath is the file's absolute path. The kind Images maps to type
        // image, and any other kind maps to video. Rows get TAG 0.
        File file = storageFile(".GalleryLocker/" + kind + "/" + folder + "/" + fileid);
        lockedRow(fileid, folder, filename, file.getAbsolutePath(), kind.equals("Images") ? "image" : "video", 0);
        return file;
    }

    /** Types the name into MainActivity's new-folder dialog and presses Create. */
    private static void createFolder(Activity main, String name) throws InterruptedException {
        ((com.rey.material.widget.EditText) reyDialog(main, "aa").findViewById(R.id.custom_et_password)).setText(name);
        // Fills the new-folder dialog's text field, then confirms it.
        clickPositive(main, "aa");
    }

    /**
     * Fills the rename dialog's text field with the new name and confirms it.
     */
    private static void rename(Activity main, String name) throws InterruptedException {
        ((com.rey.material.widget.EditText) reyDialog(main, "a").findViewById(R.id.custom_et_password)).setText(name);
        clickPositive(main, "a");
    }

    private static GridView grid(MainActivity main, Class<? extends Fragment> tab) {
        // Finds the tab's fragment by class among those attached, and takes the grid from its
        // view.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.imageGrid);
            }
        }
        // Fails the test when no attached fragment is of the asked class.
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /** Each cell's count and folder name. */
    private static String cells(GridView grid) {
        StringBuilder out = new StringBuilder();
        // The adapter is checked on every pass, so a grid with no adapter gives an empty string.
        // Each view is built fresh with no view to reuse.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            out.append(texts(grid.getAdapter().getView(i, null, grid)));
        }
        return out.toString();
    }

    /** Long-presses the folder's cell and picks an action of the dialog that opens. */
    private static void longPress(GridView grid, String folder, int action) throws InterruptedException {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // A cell's text ends with "\n<name>\n", for example "2\nTrips\n" for Trips, so only
            // the whole folder name at the end of the cell matches.
            if (texts(cell).endsWith("\n" + folder + "\n")) {
                // Calls the grid's long-click listener directly, then clicks the chosen action in
                // the dialog it showed.
                grid.getOnItemLongClickListener().onItemLongClick(grid, cell, i, 0);
                ShadowDialog.getLatestDialog().findViewById(action).performClick();
                // Lets the action's main-thread work finish before the caller checks its results.
                idle();
                return;
            }
        }
        // Fails the test when no cell ends with the folder's name.
        fail(folder + " not in the grid");
    }
}
