/*
 * Drives the image and video locker screens under Robolectric. It starts each screen with the
 * intent the screen before it started, and feeds results back along the chain. It checks that
 * picked phone files move into .GalleryLocker/<Images|Videos>/<folder>/<fileid>, get a lockedfiles
 * row and leave their phone location. It also covers the hidden image viewer and recording through
 * VideoCaptureActivity. Moving, unlocking and deleting hidden videos are checked too, each with
 * its toast when nothing is selected. A media-store provider registered for the test counts
 * deletes and refuses them. The stored helper reads rows back and checks that each row's moved
 * file exists.
 */
package com.obleria.imagevideosafelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.image.datasources.ImageListBean;
import com.obleria.imagevideosafelocker.image.imagelocker.ImageChildListActivity;
import com.obleria.imagevideosafelocker.image.imagelocker.ImageChildListHiddenActivity;
import com.obleria.imagevideosafelocker.image.imagelocker.ImageListActivity;
import com.obleria.imagevideosafelocker.image.imagelocker.ImageViewerActivity;
import com.obleria.imagevideosafelocker.video.datasources.VideoListBean;
import com.obleria.imagevideosafelocker.video.videolocker.VideoCaptureActivity;
import com.obleria.imagevideosafelocker.video.videolocker.VideoChildListActivity;
import com.obleria.imagevideosafelocker.video.videolocker.VideoChildListHiddenActivity;
import com.obleria.imagevideosafelocker.video.videolocker.VideoListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 12-16: hiding phone images and videos, viewing, recording and managing hidden videos. */
public class HideJobsTest extends LockerTestBase {

    @Test
    public void hidePhoneImages() throws Exception {
        // Two images in Pictures and one in DCIM, so the phone folder list shows two folders.
        File a = storageFile("Pictures/a.jpg");
        File b = storageFile("Pictures/b.png");
        File c = storageFile("DCIM/c.jpg");
        // The hidden folder Trips is opened with Trips as its only known folder.
        ActivityController<ImageChildListHiddenActivity> hc = start(ImageChildListHiddenActivity.class, folder(ImageChildListHiddenActivity.class, "Trips", "Trips"));
        ImageChildListHiddenActivity hidden = hc.get();
        // The add prompt shows while the hidden folder is empty and is gone once it holds files.
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.tvAddImage).getVisibility());
        hidden.findViewById(R.id.btnAddImage).performClick();
        Intent listIntent = opened(hidden, ImageListActivity.class);
        // The hidden screen is paused and stopped, as happens when the list screen covers it.
        hc.pause().stop();

        ImageListActivity list = start(ImageListActivity.class, listIntent).get();
        idle();
        GridView folders = list.findViewById(R.id.imageGrid);
        assertEquals(2, folders.getAdapter().getCount());
        assertEquals("1\nDCIM\n", texts(folders.getAdapter().getView(0, null, folders)));
        // Tapping the Pictures folder, which holds 2 images, opens its child list.
        assertEquals("2\nPictures\n", texts(tap(folders, 1)));
        Intent childIntent = opened(list, ImageChildListActivity.class);

        ImageChildListActivity child = start(ImageChildListActivity.class, childIntent).get();
        child.findViewById(R.id.btnLockImages).performClick();
        // Locking with nothing selected only shows a toast.
        assertEquals(context().getString(R.string.select_image_to_lock), ShadowToast.getTextOfLatestToast());
        GridView images = child.findViewById(R.id.imageList);
        // A tap selects a cell and shows its indicator.
        assertEquals(View.VISIBLE, tap(images, 0).findViewById(R.id.indicatorImg).getVisibility());
        child.findViewById(R.id.selectAllBut).performClick();
        // Select-all counts both images, including the one already tapped.
        assertEquals("2 selected", ((TextView) child.findViewById(R.id.tvTitle)).getText().toString());
        child.findViewById(R.id.btnLockImages).performClick();
        clickPositive(child, "a");
        // A finished lock ends the child list with result code 1111.
        assertEquals(1111, shadowOf(child).getResultCode());
        assertTrue(child.isFinishing());
        // Image rows keep duration and filesize null. Only the two Pictures files moved, and the
        // DCIM image stays where it was.
        assertEquals(Arrays.asList("a.jpg|null|null", "b.png|null|null"), stored("image", "Trips"));
        assertFalse(a.exists() || b.exists());
        assertTrue(c.exists());

        // Result 1111 from the child list makes the folder list finish as well.
        shadowOf(list).receiveResult(childIntent, 1111, new Intent());
        assertTrue(list.isFinishing());
        // Restarting the hidden screen reloads its rows, showing the two new images and hiding the
        // add prompt.
        hc.restart().start().resume();
        assertEquals(2, ((GridView) hidden.findViewById(R.id.imageList)).getAdapter().getCount());
        assertEquals(View.GONE, hidden.findViewById(R.id.tvAddImage).getVisibility());
    }

    @Test
    public void viewHiddenImages() throws Exception {
        // A row with empty filename and thumbnailpath, like the one a new folder gets, marks the
        // folder itself.
        lockedRow("1", "Trips", "", "", "image", 0);
        for (int i = 2; i <= 4; i++) {
            lockedRow("" + i, "Trips", i + ".jpg", storageFile(".GalleryLocker/Images/Trips/" + i).getAbsolutePath(), "image", 0);
        }
        ImageChildListHiddenActivity hidden = start(ImageChildListHiddenActivity.class, folder(ImageChildListHiddenActivity.class, "Trips", "Trips")).get();
        // Opens the viewer from the cell at position 1.
        tap((GridView) hidden.findViewById(R.id.imageList), 1);

        ImageViewerActivity viewer = start(ImageViewerActivity.class, opened(hidden, ImageViewerActivity.class)).get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Four rows give three pages, because the folder-marker row is not a page. The viewer
        // opens on page 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void hidePhoneVideos() throws Exception {
        File v1 = video("Movies/Trip/v1.mp4");
        File v2 = video("Movies/Trip/v2.3gp");
        // 65000 ms is 1 minute 5 seconds, shown later as 01:05. v2 has no duration metadata and
        // shows 00:00.
        ShadowMediaMetadataRetriever.addMetadata(v1.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        PhoneMediaStore mediaStore = new PhoneMediaStore();
        // Media-store calls on the media authority go to the counting provider that refuses every
        // delete.
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        ActivityController<VideoChildListHiddenActivity> hc = start(VideoChildListHiddenActivity.class, folder(VideoChildListHiddenActivity.class, "Clips", "Clips"));
        VideoChildListHiddenActivity hidden = hc.get();
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.rlAddImg).getVisibility());
        hidden.findViewById(R.id.rlAddImg).performClick();
        Intent listIntent = opened(hidden, VideoListActivity.class);
        hc.pause().stop();

        VideoListActivity list = start(VideoListActivity.class, listIntent).get();
        idle();
        GridView folders = list.findViewById(R.id.imageGrid);
        assertEquals(1, folders.getAdapter().getCount());
        assertEquals("2\nTrip\n", texts(tap(folders, 0)));
        Intent childIntent = opened(list, VideoChildListActivity.class);

        VideoChildListActivity child = start(VideoChildListActivity.class, childIntent).get();
        TextView title = child.findViewById(R.id.tvTitle);
        // Tapping selects one video, and the title turns into a selection count.
        tap((GridView) child.findViewById(R.id.imageList), 0);
        assertEquals("1 selected", title.getText().toString());
        // btnDelete clears the selection, and the title goes back to the phone folder's name.
        child.findViewById(R.id.btnDelete).performClick();
        assertEquals("Trip", title.getText().toString());
        // The lock button is found by its text, and with nothing selected it only shows a toast.
        clickText(child, R.string.lock);
        assertEquals(context().getString(R.string.select_video_to_lock), ShadowToast.getTextOfLatestToast());
        child.findViewById(R.id.selectAllBut).performClick();
        assertEquals("2 selected", title.getText().toString());
        clickText(child, R.string.lock);
        clickPositive(child, "a");
        assertEquals(1111, shadowOf(child).getResultCode());
        // Each video keeps its name and gets its duration and size: 2048 bytes shows as 2.0 KB.
        assertEquals(Arrays.asList("v1.mp4|01:05|2.0 KB", "v2.3gp|00:00|2.0 KB"), stored("video", "Clips"));
        assertFalse(v1.exists() || v2.exists());
        // One media-store delete was tried per video and refused, yet the lock still moved both
        // files.
        assertEquals(2, mediaStore.deletes);

        shadowOf(list).receiveResult(childIntent, 1111, new Intent());
        assertTrue(list.isFinishing());
        hc.restart().start().resume();
        GridView grid = hidden.findViewById(R.id.imageList);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, hidden.findViewById(R.id.rlAddImg).getVisibility());
        // A hidden video's cell shows name, duration and size, in that order.
        assertEquals("v1.mp4\n01:05\n2.0 KB\n", texts(grid.getAdapter().getView(0, null, grid)));
    }

    /** A file where the hidden folder must go stops the move: the phone file keeps its media-store entry. */
    @Test
    public void lockLeavesInPlaceWhatItCannotMove() throws Exception {
        File image = storageFile("Pictures/a.jpg");
        File clip = video("Movies/v1.mp4");
        // Plain files occupy the hidden Trips and Clips folder paths, so no file can be moved into
        // them.
        storageFile(".GalleryLocker/Images/Trips");
        storageFile(".GalleryLocker/Videos/Clips");
        PhoneMediaStore mediaStore = new PhoneMediaStore();
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        // Beans built directly hold the phone file's absolute path as folderName and its name as
        // filename, as the child lists receive them.
        ImageListBean picked = new ImageListBean();
        picked.setFolderName(image.getAbsolutePath());
        picked.setFilename("a.jpg");
        VideoListBean recorded = new VideoListBean();
        recorded.setFolderName(clip.getAbsolutePath());
        recorded.setFilename("v1.mp4");

        lockAll(start(ImageChildListActivity.class, child(ImageChildListActivity.class, picked, "Trips")).get());
        lockAll(start(VideoChildListActivity.class, child(VideoChildListActivity.class, recorded, "Clips")).get());
        assertTrue(image.exists() && clip.exists());
        // Neither lock added a row, and no media-store delete was tried.
        assertEquals(0, count("select * from lockedfiles"));
        assertEquals(0, mediaStore.deletes);
    }

    @Test
    public void recordIntoHiddenFolder() throws Exception {
        ActivityController<VideoChildListHiddenActivity> hc = start(VideoChildListHiddenActivity.class, folder(VideoChildListHiddenActivity.class, "Clips", "Clips"));
        VideoChildListHiddenActivity hidden = hc.get();
        // The file the camera result will point to.
        File rec = video("DCIM/Camera/rec.mp4");

        hidden.findViewById(R.id.add_from_camera_but).performClick();
        VideoCaptureActivity cancelled = start(VideoCaptureActivity.class, opened(hidden, VideoCaptureActivity.class)).get();
        // A cancelled camera result ends the capture screen with nothing stored.
        shadowOf(cancelled).receiveResult(opened(cancelled, null), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(0, count("select * from lockedfiles"));

        hidden.findViewById(R.id.add_from_camera_but).performClick();
        Intent captureIntent = opened(hidden, VideoCaptureActivity.class);
        hc.pause().stop();
        VideoCaptureActivity capture = start(VideoCaptureActivity.class, captureIntent).get();
        Intent camera = opened(capture, null);
        // The capture screen hands recording to the system camera.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // An OK result whose data is a file Uri makes the recorded file be moved into Clips.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(rec)));
        assertTrue(capture.isFinishing());
        assertEquals(1111, shadowOf(capture).getResultCode());
        // The recorded file has no duration metadata, so it stores 00:00 and 2.0 KB.
        assertEquals(Arrays.asList("rec.mp4|00:00|2.0 KB"), stored("video", "Clips"));
        assertFalse(rec.exists());

        // Result 1111 to the hidden screen, then a restart, shows the new recording.
        shadowOf(hidden).receiveResult(captureIntent, 1111, new Intent());
        hc.restart().start().resume();
        assertEquals(1, ((GridView) hidden.findViewById(R.id.imageList)).getAdapter().getCount());
    }

    @Test
    public void hiddenVideos() throws Exception {
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = storageFile(".GalleryLocker/Videos/Clips/10" + i);
            // (char) ('a' + i) names the files a.mp4, b.mp4 and c.mp4 for fileids 100, 101 and
            // 102.
            lockedRow("10" + i, "Clips", (char) ('a' + i) + ".mp4", files[i].getAbsolutePath(), "video", 0);
        }
        // Clips and Work are both known folders, so Work is a move target for Clips.
        VideoChildListHiddenActivity hidden = start(VideoChildListHiddenActivity.class, folder(VideoChildListHiddenActivity.class, "Clips", "Clips", "Work")).get();
        GridView grid = hidden.findViewById(R.id.imageList);

        // Outside edit mode, a tap plays the video through a chooser around an ACTION_VIEW of the
        // hidden file.
        tap(grid, 0);
        Intent chooser = opened(hidden, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(files[0]), play.getData());

        // Edit mode shows the action bar, and taps then select.
        hidden.findViewById(R.id.ibtnEdit).performClick();
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.llEditVideoLock).getVisibility());
        assertEquals(View.VISIBLE, tap(grid, 0).findViewById(R.id.indicatorImg).getVisibility());
        hidden.findViewById(R.id.move_images_but).performClick();
        // The move dialog lists target folders, and Work is the first entry.
        ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.lvAddFolder);
        View work = targets.getAdapter().getView(0, null, targets);
        assertEquals("Work", ((TextView) work.findViewById(R.id.row_spn_tv)).getText().toString());
        work.findViewById(R.id.row_spn_tv).performClick();
        // Idles up to ten times until the grid shrinks to two cells, because the move finishes
        // over more than one main-thread pass.
        for (int i = 0; i < 10 && grid.getAdapter().getCount() != 2; i++) {
            idle();
        }
        assertEquals(2, grid.getAdapter().getCount());
        // The move clears the selection.
        assertEquals("0 selected", ((TextView) hidden.findViewById(R.id.tvTitle)).getText().toString());
        // a.mp4 now has its row and file under Work, and its old file in Clips is gone.
        assertEquals(Arrays.asList("a.mp4|null|null"), stored("video", "Work"));
        assertFalse(files[0].exists());

        hidden.findViewById(R.id.selectAllBut).performClick();
        assertEquals("2 selected", ((TextView) hidden.findViewById(R.id.tvTitle)).getText().toString());
        // Tapping a selected cell deselects it: b.mp4 at position 0 is dropped, leaving only c.mp4
        // to unlock.
        tap(grid, 0);
        hidden.findViewById(R.id.unlockimages_but).performClick();
        clickPositive(hidden, "a");
        assertEquals(1111, shadowOf(hidden).getResultCode());
        // c.mp4 is written out under its name into the unlocked Videos/Clips folder, and b.mp4
        // stays hidden.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GalleryLocker_UnLocked_Pic/Videos/Clips/c.mp4").exists());
        assertFalse(files[2].exists());
        assertEquals(Arrays.asList("b.mp4|null|null"), stored("video", "Clips"));

        // A fresh screen for Clips, whose select-all and delete remove the last video's row and
        // file.
        VideoChildListHiddenActivity again = start(VideoChildListHiddenActivity.class, folder(VideoChildListHiddenActivity.class, "Clips", "Clips", "Work")).get();
        again.findViewById(R.id.ibtnEdit).performClick();
        again.findViewById(R.id.selectAllBut).performClick();
        again.findViewById(R.id.delete_but).performClick();
        clickPositive(again, "a");
        assertEquals(1111, shadowOf(again).getResultCode());
        assertEquals(0, count("select * from lockedfiles where filepath='Clips'"));
        assertFalse(files[1].exists());
    }

    /** Every video moved away while the screen pauses leaves no cell behind; an unlock that cannot move keeps the rows. */
    @Test
    public void hiddenVideosMovedAwayOrNotUnlockedStayListedRight() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Two hidden Clips videos, fileids 100 and 101.
            lockedRow("10" + i, "Clips", i + ".mp4", storageFile(".GalleryLocker/Videos/Clips/10" + i).getAbsolutePath(), "video", 0);
        }
        ActivityController<VideoChildListHiddenActivity> hc = start(VideoChildListHiddenActivity.class, folder(VideoChildListHiddenActivity.class, "Clips", "Clips", "Work"));
        VideoChildListHiddenActivity hidden = hc.get();
        GridView grid = hidden.findViewById(R.id.imageList);
        hidden.findViewById(R.id.ibtnEdit).performClick();
        hidden.findViewById(R.id.selectAllBut).performClick();
        hidden.findViewById(R.id.move_images_but).performClick();
        ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.lvAddFolder);
        targets.getAdapter().getView(0, null, targets).findViewById(R.id.row_spn_tv).performClick();
        // The screen pauses right after the move is confirmed, before the move has finished.
        hc.pause();
        for (int i = 0; i < 10 && grid.getAdapter().getCount() != 0; i++) {
            idle();
        }
        // Even while paused, the GridView ends with no cells once both videos have moved.
        assertEquals(0, grid.getCount());
        assertEquals(2, stored("video", "Work").size());

        // A plain file at the unlocked Work path keeps the unlock below from moving anything.
        storageFile("GalleryLocker_UnLocked_Pic/Videos/Work");
        VideoChildListHiddenActivity work = start(VideoChildListHiddenActivity.class, folder(VideoChildListHiddenActivity.class, "Work", "Clips", "Work")).get();
        work.findViewById(R.id.ibtnEdit).performClick();
        work.findViewById(R.id.selectAllBut).performClick();
        work.findViewById(R.id.unlockimages_but).performClick();
        clickPositive(work, "a");
        // The failed unlock leaves both Work rows in place.
        assertEquals(2, stored("video", "Work").size());
    }

    @Test
    public void hiddenVideoActionsNeedASelectionAndAnotherFolder() throws Exception {
        lockedRow("100", "Clips", "a.mp4", storageFile(".GalleryLocker/Videos/Clips/100").getAbsolutePath(), "video", 0);
        VideoChildListHiddenActivity hidden = start(VideoChildListHiddenActivity.class, folder(VideoChildListHiddenActivity.class, "Clips", "Clips")).get();
        hidden.findViewById(R.id.ibtnEdit).performClick();
        // Each pair is an action button and the toast it shows when no video is selected.
        int[][] cases = {{R.id.unlockimages_but, R.string.select_video_to_unlock},
                {R.id.delete_but, R.string.select_video_to_delete}, {R.id.move_images_but, R.string.select_video_to_move}};
        for (int[] each : cases) {
            hidden.findViewById(each[0]).performClick();
            assertEquals(context().getString(each[1]), ShadowToast.getTextOfLatestToast());
        }
        // The only video is selected, but Clips is the only known folder, so a move has no target.
        tap((GridView) hidden.findViewById(R.id.imageList), 0);
        hidden.findViewById(R.id.move_images_but).performClick();
        assertEquals(context().getString(R.string.no_other_folder_to_move) + " " + context().getString(R.string.videos),
                ShadowToast.getTextOfLatestToast());
        // The refused actions left the video's row and file where they were.
        assertEquals(Arrays.asList("a.mp4|null|null"), stored("video", "Clips"));
    }

    /**
     * The phone's media store without write permission: it refuses each delete. It counts them, and
     * answers 0 rows after 50 refusals so that a lock that retried would still end.
     */
    private static class PhoneMediaStore extends ContentProvider {
        /**
         * Counts every delete call, including the refused ones.
         */
        int deletes;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) {
            // Calls 1 to 50 throw SecurityException, and call 51 onward returns 0.
            if (++deletes <= 50) {
                throw new SecurityException("no write permission");
            }
            return 0;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The intent a folder list starts a hidden folder with. */
    private static Intent folder(Class<?> screen, String name, String... allFolders) {
        // foldername names the hidden folder to open, and allfolders lists every folder name the
        // screen may move files to.
        return new Intent(context(), screen).putExtra("foldername", name)
                .putStringArrayListExtra("allfolders", new ArrayList<>(Arrays.asList(allFolders)));
    }

    /** The intent a phone folder list starts a child list with, holding the one file. */
    private static Intent child(Class<?> screen, Serializable file, String outputFolder) {
        // childlist holds the single bean as a one-element ArrayList. outputFolder names the
        // hidden folder the lock writes into.
        return new Intent(context(), screen).putExtra("childlist", new ArrayList<>(Arrays.asList(file)))
                .putExtra("foldername", "Phone").putExtra("outputFolder", outputFolder);
    }

    /** Selects every file of a child list and confirms the lock. */
    private static void lockAll(Activity child) throws InterruptedException {
        // Selects all, presses the lock button found by its text, and confirms the dialog.
        child.findViewById(R.id.selectAllBut).performClick();
        clickText(child, R.string.lock);
        clickPositive(child, "a");
    }

    private static View tap(GridView grid, int position) {
        // Builds a fresh cell and passes it to the item click. The same view is returned, so the
        // caller sees what the click handler changed on it.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, 0);
        return cell;
    }

    private static void clickText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects the window's views whose text matches the string, then clicks the first one. If
        // none matches, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** A phone video of 2 KB. */
    private static File video(String relativePath) throws IOException {
        File file = storageFile(relativePath);
        // 2048 zero bytes, which the screens show as 2.0 KB.
        Files.write(file.toPath(), new byte[2048]);
        return file;
    }

    /**
     * The folder's rows of that type as "filename|duration|filesize"; each row's thumbnailpath must
     * be its moved file, <ext>/.GalleryLocker/Images|Videos/<folder>/<fileid>, and that file exist.
     */
    private static List<String> stored(String type, String folder) {
        List<String> rows = new ArrayList<>();
        // Only TAG 0 rows are read, ordered by filename. Columns are read by index: 0 filename, 1
        // duration, 2 filesize, 3 fileid, 4 thumbnailpath.
        Cursor cursor = new DBCommunicator(context()).dbhelper.getReadableDatabase().rawQuery(
                "select filename, duration, filesize, fileid, thumbnailpath from lockedfiles where type=? and filepath=? and TAG=0 order by filename",
                new String[] {type, folder});
        while (cursor.moveToNext()) {
            // The path each row's file must have, built from its fileid. For example, video fileid
            // 101 in Clips is .GalleryLocker/Videos/Clips/101.
            File moved = new File(Environment.getExternalStorageDirectory(),
                    ".GalleryLocker/" + (type.equals("image") ? "Images/" : "Videos/") + folder + "/" + cursor.getString(3));
            assertEquals(moved.getAbsolutePath(), cursor.getString(4));
            assertTrue(moved.exists());
            rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2));
        }
        cursor.close();
        return rows;
    }
}
