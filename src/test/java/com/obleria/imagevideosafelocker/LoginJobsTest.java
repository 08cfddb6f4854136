/*
 * Drives the app's PIN screens through Robolectric the way a user would, tapping keypad keys,
 * dialog buttons and links, then checks logininfo rows, toasts, dialogs and the next started
 * intent. Each test seeds its state first, through the base class helpers or preferences, and only
 * then builds an activity, because the screens read that state as they are created. The mail tests
 * start a local RecoveryMailServer that writes into a temporary outbox folder, and publish its URL
 * in the "recovery.url" system property. The @After method stops the server and clears the
 * property, so no test inherits another's server. The private helpers at the bottom wrap activity
 * creation, text reads and form answers.
 */
package com.obleria.imagevideosafelocker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.Utility;
import com.obleria.imagevideosafelocker.gallerylock.ForgetPasswordActivity;
import com.obleria.imagevideosafelocker.gallerylock.LoginActivity;
import com.obleria.imagevideosafelocker.gallerylock.MainActivity;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import recoveryserver.RecoveryMailServer;

/** Jobs 1-5, 7 and 24: the PIN screen, the lock dialog, the forgot-PIN path and the recovery mail. */
public class LoginJobsTest extends LockerTestBase {

    /**
     * TemporaryFolder gives each test a fresh directory that is deleted afterwards, so one test's
     * mails never appear in another test's outbox count.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set only by startServer and left null in tests that send no mail, which is why stopServer
     * checks it.
     */
    private RecoveryMailServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // Cleared even when no server ran, so a URL from an earlier test cannot carry over into
        // the next one.
        System.clearProperty("recovery.url");
    }

    /**
     * With no logininfo row the screen is in create mode: the PIN is typed and submitted with key
     * 12, then typed and submitted again. Exactly one TAG 0 row with that PIN must exist, and
     * MainActivity must be the only screen started; the final null check proves nothing further
     * was launched.
     */
    @Test
    public void firstStartCreatesPin() {
        LoginActivity login = login(new Intent());
        View screen = login.getWindow().getDecorView();
        type(screen, "2580");
        press(screen, 12);
        type(screen, "2580");
        press(screen, 12);
        assertEquals(1, count("select * from logininfo where password = ? and TAG = 0", "2580"));
        opened(login, MainActivity.class);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * A two-digit entry is refused: the field empties and the create prompt stays. A mismatched
     * second entry shows the incorrect toast and drops back to the create prompt, so the next
     * "5678" counts as a new first entry and leads to the re-enter prompt.
     */
    @Test
    public void createClearsShortEntryAndStartsOverOnMismatch() {
        LoginActivity login = login(new Intent());
        View screen = login.getWindow().getDecorView();
        type(screen, "12");
        press(screen, 12);
        assertEquals("", text(login, R.id.editPwd));
        assertEquals(login.getString(R.string.create_password_4_8), text(login, R.id.txtDisplay));

        type(screen, "1234");
        press(screen, 12);
        assertEquals(login.getString(R.string.re_enter_password), text(login, R.id.txtDisplay));
        type(screen, "5678");
        press(screen, 12);
        assertEquals(login.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.create_password_4_8), text(login, R.id.txtDisplay));
        type(screen, "5678");
        press(screen, 12);
        assertEquals(login.getString(R.string.re_enter_password), text(login, R.id.txtDisplay));
        // Zero rows shows that neither the accepted first entry nor the discarded attempt was
        // stored before a matching confirmation.
        assertEquals(0, count("select * from logininfo"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * A stored TAG 0 row puts the screen in unlock mode. No submit key is pressed, so the entry is
     * checked as the digits come in: a wrong PIN shows the wrong-PIN text and opens nothing, while
     * the stored PIN opens MainActivity.
     */
    @Test
    public void unlockOpensMainOnlyWithRightPin() {
        storePin("1234", 0);
        LoginActivity login = login(new Intent());
        View screen = login.getWindow().getDecorView();
        type(screen, "9999");
        assertEquals(login.getString(R.string.wrong_password), text(login, R.id.txtDisplay));
        assertNull(shadowOf(login).getNextStartedActivity());
        type(screen, "1234");
        opened(login, MainActivity.class);
    }

    /**
     * Four rows give one real (TAG 0) and one fake (TAG 1) folder per media type. Unlocking with
     * the TAG 1 PIN must show only the fake folder names in the pager and hide the third drawer
     * item.
     */
    @Test
    public void fakePinShowsOnlyFakeFoldersWithoutSettings() throws Exception {
        storePin("1234", 0);
        storePin("5555", 1);
        lockedRow("1", "RealPics", "a.jpg", "/none/a.jpg", "image", 0);
        lockedRow("2", "DecoyPics", "b.jpg", "/none/b.jpg", "image", 1);
        lockedRow("3", "RealClips", "c.mp4", "/none/c.mp4", "video", 0);
        lockedRow("4", "DecoyClips", "d.mp4", "/none/d.mp4", "video", 1);
        LoginActivity login = login(new Intent());
        type(login.getWindow().getDecorView(), "5555");
        Intent main = opened(login, MainActivity.class);
        assertNull(shadowOf(login).getNextStartedActivity());

        // Built from the intent the login screen started, so any extras that login set reach
        // MainActivity.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Lets the folder loading queued on the main looper finish before the pages' texts are
        // read.
        idle();
        String shown = texts(mainActivity.findViewById(R.id.main_vp));
        assertTrue(shown, shown.contains("DecoyPics") && shown.contains("DecoyClips"));
        assertFalse(shown, shown.contains("RealPics") || shown.contains("RealClips"));
        NavigationView drawer = mainActivity.findViewById(R.id.navigationView);
        // Index 2 is the third drawer item, which must be invisible in a session opened with the
        // fake PIN.
        assertFalse(drawer.getMenu().getItem(2).isVisible());
    }

    /**
     * The first setup shows no lock dialog. Going through pause, stop, restart and resume, as a
     * return from Home does, must show one. A wrong PIN keeps it open with the wrong-PIN text, and
     * the stored PIN closes it. The dialog's More apps link is checked on the way.
     */
    @Test
    public void relockAfterHomeNeedsRightPin() throws Exception {
        storePin("1234", 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // This holds at first start because the base class clears the static screen flags before
        // each test.
        assertNull(ShadowDialog.getLatestDialog());
        main.pause().stop().restart().start().resume();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        View pad = lock.getWindow().getDecorView();
        type(pad, "9999");
        assertTrue(lock.isShowing());
        assertTrue(texts(pad).contains(main.get().getString(R.string.wrong_password)));
        assertMoreAppsOpensPublisherSearch(main.get(), pad);
        type(pad, "1234");
        assertFalse(lock.isShowing());
    }

    /**
     * After the right answer, ForgetPasswordActivity opens LoginActivity with
     * "From_Forget_activity" set to true. Login then runs the create flow although a PIN row
     * exists, and the new PIN must replace the old row rather than be added beside it.
     */
    @Test
    public void forgotPinLetsNewPinReplaceOld() {
        storePin("1234", 0);
        String question = saveRecoveryQuestion(2, "Rex");
        LoginActivity login = login(new Intent());
        login.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class,
                opened(login, ForgetPasswordActivity.class)).setup().get();
        answer(forgot, 2, "Rex");
        // Read after answering, the spinner must still hold the question that saveRecoveryQuestion
        // stored.
        assertEquals(question, ((Spinner) forgot.findViewById(R.id.spSecurityQuestion)).getSelectedItem().toString());
        Intent create = opened(forgot, LoginActivity.class);
        assertTrue(create.getBooleanExtra("From_Forget_activity", false));

        LoginActivity again = login(create);
        View screen = again.getWindow().getDecorView();
        type(screen, "4321");
        press(screen, 12);
        type(screen, "4321");
        press(screen, 12);
        assertEquals(1, count("select * from logininfo where password = ? and TAG = 0", "4321"));
        assertEquals(0, count("select * from logininfo where password = ?", "1234"));
        opened(again, MainActivity.class);
    }

    /**
     * A wrong answer and a wrong question each give their own toast; nothing is started and the
     * old PIN stays. The toast texts are compared as literals because the test does not read them
     * from string resources.
     */
    @Test
    public void forgotPinRefusesWrongAnswerOrQuestion() {
        storePin("1234", 0);
        saveRecoveryQuestion(2, "Rex");
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        answer(forgot, 2, "Max");
        assertEquals("Answer is Wrong", ShadowToast.getTextOfLatestToast());
        answer(forgot, 1, "Rex");
        assertEquals("Question is Wroung", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertEquals(1, count("select * from logininfo where password = ? and TAG = 0", "1234"));
    }

    /**
     * With a recovery mail in preferences and the server running, confirming the warning dialog
     * sends exactly one mail. Its file must hold the To header and the stored PIN, and a dialog
     * saying the PIN was sent must show.
     */
    @Test
    public void sendsPinToRecoveryMail() throws Exception {
        storePin("1234", 0);
        EPreferences.getInstance(context()).setPreferencesStr("recovery_mail", "me@example.com");
        File outbox = startServer();
        LoginActivity login = login(new Intent());
        login.showWarningMessage();
        // "a" is the fragment tag of the rey dialog that showWarningMessage opens. clickPositive
        // idles afterwards, so the send finishes before the outbox is read.
        clickPositive(login, "a");

        File[] mails = outbox.listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), UTF_8);
        assertTrue(mail, mail.contains("To: me@example.com") && mail.contains("passcode is: 1234"));
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertTrue(texts(message.getWindow().getDecorView()).contains(login.getString(R.string.password_sent_to_your_mailid)));
    }

    /**
     * Two failure paths. With no active network the network toast shows. With the network back but
     * no recovery mail stored, the sending-failed toast shows and the outbox stays empty.
     */
    @Test
    public void recoveryMailNeedsNetworkAndMail() throws Exception {
        storePin("1234", 0);
        File outbox = startServer();
        LoginActivity login = login(new Intent());
        ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline case.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        login.showWarningMessage();
        clickPositive(login, "a");
        assertEquals(login.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        login.showWarningMessage();
        clickPositive(login, "a");
        assertEquals(login.getString(R.string.sending_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, outbox.listFiles().length);
    }

    @Test
    public void moreAppsOpensPublisherSearch() {
        LoginActivity login = login(new Intent());
        assertMoreAppsOpensPublisherSearch(login, login.getWindow().getDecorView());
    }

    /** Taps the "More apps" link under that view: the market search for the publisher starts. */
    private static void assertMoreAppsOpensPublisherSearch(Activity activity, View screen) {
        // findViewsWithText collects every view showing the More apps text. The first one is
        // tapped, and the test fails on an empty list if the link is missing.
        ArrayList<View> links = new ArrayList<>();
        screen.findViewsWithText(links, activity.getString(R.string.more_apps), View.FIND_VIEWS_WITH_TEXT);
        links.get(0).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market: URI must search by the publisher name held in Utility.DEV_NAME.
        assertEquals("market://search?q=pub:" + Utility.DEV_NAME, market.getDataString());
    }

    /**
     * setup takes the activity through creation to a visible, resumed state before the test
     * touches it.
     */
    private static LoginActivity login(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Stores the question from the resource array at that index, together with the answer, in
     * preferences before the forgot screen is built. The question text is returned so callers can
     * compare it with the spinner.
     */
    private static String saveRecoveryQuestion(int index, String answer) {
        String question = context().getResources().getStringArray(R.array.security_question)[index];
        EPreferences prefs = EPreferences.getInstance(context());
        prefs.setPreferencesStr("recovery_que", question);
        prefs.setPreferencesStr(EPreferences.KEY_RECOVERY_ANS, answer);
        return question;
    }

    /**
     * Selects the question by position, fills in the answer and taps Done; callers then check the
     * toast or the started intent.
     */
    private static void answer(ForgetPasswordActivity forgot, int question, String answer) {
        ((Spinner) forgot.findViewById(R.id.spSecurityQuestion)).setSelection(question);
        ((EditText) forgot.findViewById(R.id.etAnswer)).setText(answer);
        forgot.findViewById(R.id.btnDone).performClick();
    }

    /**
     * The server is started with port argument 0, and its URL is read back from the server rather
     * than built here.
     */
    private File startServer() throws Exception {
        File outbox = tmp.newFolder("outbox");
        server = RecoveryMailServer.start(0, outbox);
        System.setProperty("recovery.url", server.getUrl());
        return outbox;
    }
}
