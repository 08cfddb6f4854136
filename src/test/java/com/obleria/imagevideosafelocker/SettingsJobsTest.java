/*
 * Drives the Settings screen, the screens its rows start, the theme swatches, and MainActivity's
 * drawer and exit dialog through Robolectric, checking preferences, logininfo rows, toasts and
 * started intents. Most tests begin at settingsRow, which builds SettingActivity, taps a row and
 * returns the intent it started; open then checks the intent's target class and builds that screen
 * from it, so each step follows a user's taps. MainActivity is built with a recovery mail stored,
 * through main() or a direct preference write, because without one it starts the recovery screen
 * first, which the first test relies on. The last test checks LanguageUtils' id and code tables
 * directly.
 */
package com.obleria.imagevideosafelocker;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;

import com.obleria.imagevideosafelocker.commonutils.ConfigurationManager;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.obleria.imagevideosafelocker.commonutils.Utility;
import com.obleria.imagevideosafelocker.gallerylock.LanguageUtils;
import com.obleria.imagevideosafelocker.gallerylock.FakePasscode;
import com.obleria.imagevideosafelocker.gallerylock.HelpActivity;
import com.obleria.imagevideosafelocker.gallerylock.LoginActivity;
import com.obleria.imagevideosafelocker.gallerylock.MainActivity;
import com.obleria.imagevideosafelocker.gallerylock.PasswordChangeActivity;
import com.obleria.imagevideosafelocker.gallerylock.PasswordRecoveryActivity;
import com.obleria.imagevideosafelocker.gallerylock.SettingActivity;
import com.obleria.imagevideosafelocker.language.LanguageActivity;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/**
 * Jobs 6 and 17-22, 25: the Settings rows (recovery mail, PIN change, fake PIN, language), the theme
 * swatches, the main screen's drawer and its exit dialog, and the language ids.
 */
public class SettingsJobsTest extends LockerTestBase {

    /**
     * Every test both seeds and reads preferences through this instance, which is tied to the
     * application context.
     */
    private static EPreferences prefs() {
        return EPreferences.getInstance(context());
    }

    /** Taps a Settings row and returns the screen it started. */
    private static Intent settingsRow(int rowId) {
        // A fresh SettingActivity on each call, so its started-activity queue holds only the
        // intent from this tap.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(rowId).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails first on the class name, so a wrong route reads as a mismatch rather than as a
        // failure inside the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity with a recovery mail stored, so it does not open the recovery screen. */
    private static MainActivity main() {
        prefs().setPreferencesStr("recovery_mail", "me@example.com");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the digits on the screen's keypad and submits them with the right-hand key. */
    private static void enter(Activity activity, String pin) {
        // android.R.id.content is the activity's content root, so the keypad is found wherever the
        // layout places it.
        View screen = activity.findViewById(android.R.id.content);
        type(screen, pin);
        press(screen, 12);
    }

    private static String string(int res) {
        return context().getString(res);
    }

    /**
     * With one device account and no recovery mail, MainActivity opens the recovery screen.
     * Picking the first mail row, question 2 and the answer "Rex", then Done, stores all three and
     * finishes the screen. Reopened from Settings, the form shows the stored answer, and an
     * address typed into the mail field replaces the stored one.
     */
    @Test
    public void recoverySetupStoresPickedMailQuestionAndAnswer() {
        // Robolectric's AccountManager shadow supplies this account, which is what the first row
        // of mailids_listview is expected to hold.
        shadowOf(AccountManager.get(context())).addAccount(new Account("me@example.com", "com.google"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PasswordRecoveryActivity recovery = open(shadowOf(main).getNextStartedActivity(), PasswordRecoveryActivity.class);
        ((ListView) recovery.findViewById(R.id.mailids_listview)).getChildAt(0).performClick();
        ((Spinner) recovery.findViewById(R.id.spSecurityQuestion)).setSelection(2);
        ((EditText) recovery.findViewById(R.id.etAnswer)).setText("Rex");
        recovery.findViewById(R.id.btnDone).performClick();

        assertEquals("me@example.com", prefs().getPreferencesStr("recovery_mail", null));
        assertEquals(context().getResources().getStringArray(R.array.security_question)[2],
                prefs().getPreferencesStr("recovery_que", null));
        assertEquals("Rex", prefs().getPreferencesStr(EPreferences.KEY_RECOVERY_ANS, null));
        assertTrue(recovery.isFinishing());

        // Settings' row opens it again on the stored values; a typed address replaces the mail
        PasswordRecoveryActivity again = open(settingsRow(R.id.rlRecoveryMail), PasswordRecoveryActivity.class);
        assertEquals("Rex", ((EditText) again.findViewById(R.id.etAnswer)).getText().toString());
        ((EditText) again.findViewById(R.id.email_edittext)).setText("new@example.org");
        again.findViewById(R.id.btnDone).performClick();
        assertEquals("new@example.org", prefs().getPreferencesStr("recovery_mail", null));
    }

    /**
     * The checks run in order: empty mail, then empty answer, then mail format. The third attempt
     * fills both fields, so only the format can fail. Each failure shows its own toast, stores no
     * mail and leaves the screen open.
     */
    @Test
    public void recoveryRefusesEmptyMailEmptyAnswerAndBadMail() {
        PasswordRecoveryActivity recovery = open(settingsRow(R.id.rlRecoveryMail), PasswordRecoveryActivity.class);
        EditText mail = recovery.findViewById(R.id.email_edittext);
        EditText answer = recovery.findViewById(R.id.etAnswer);
        View done = recovery.findViewById(R.id.btnDone);

        done.performClick();
        assertEquals(string(R.string.email_is_empty), ShadowToast.getTextOfLatestToast());
        mail.setText("me@example.com");
        done.performClick();
        assertEquals(string(R.string.sequrity_ans_is_empty), ShadowToast.getTextOfLatestToast());
        mail.setText("me at example");
        answer.setText("Rex");
        done.performClick();
        assertEquals(string(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        assertFalse(prefs().contains("recovery_mail"));
        assertFalse(recovery.isFinishing());
    }

    /**
     * The change flow takes the old PIN, then the new PIN, then its confirmation, each submitted
     * with key 12; afterwards LoginActivity must be started.
     */
    @Test
    public void changePinFromSettingsSavesNewPinAndOpensLogin() {
        storePin("1234", 0);
        PasswordChangeActivity change = open(settingsRow(R.id.rlChangePassword), PasswordChangeActivity.class);
        enter(change, "1234");
        enter(change, "4321");
        enter(change, "4321");

        // Counting all TAG 0 rows proves the old row was replaced, not kept beside the new one.
        assertEquals(1, count("select * from logininfo where TAG = 0"));
        assertEquals(1, count("select * from logininfo where TAG = 0 and password = ?", "4321"));
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A wrong old PIN shows "Wrong PIN!" on the display. After the right old PIN, choosing the
     * stored fake PIN (TAG 1) as the new one is refused with a toast, the real PIN stays "1234"
     * and nothing is started.
     */
    @Test
    public void changePinRefusesWrongOldPinAndTheFakePin() {
        storePin("1234", 0);
        storePin("5678", 1);
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        enter(change, "9999");
        assertThat(texts(change.findViewById(R.id.txtDisplay)), containsString("Wrong PIN!"));

        enter(change, "1234");
        enter(change, "5678");
        enter(change, "5678");
        assertEquals(string(R.string.same_password_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("select * from logininfo where TAG = 0 and password = ?", "1234"));
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    /**
     * A first fake PIN, entered twice, is stored as a TAG 1 row, sets FIRSTCALLFAKE and returns to
     * MainActivity. A second run with another PIN must leave one TAG 1 row holding the newer PIN.
     */
    @Test
    public void fakePinFromSettingsIsStoredAndLaterReplaced() {
        storePin("1234", 0);
        FakePasscode fake = open(settingsRow(R.id.rlFakePasscode), FakePasscode.class);
        enter(fake, "5555");
        enter(fake, "5555");
        assertEquals(1, count("select * from logininfo where TAG = 1 and password = ?", "5555"));
        assertTrue(prefs().getPreferencesBoolean("FIRSTCALLFAKE", false));
        assertEquals(MainActivity.class.getName(), shadowOf(fake).getNextStartedActivity().getComponent().getClassName());

        // Built directly rather than from Settings, while FIRSTCALLFAKE from the first run is
        // still set.
        FakePasscode again = Robolectric.buildActivity(FakePasscode.class).setup().get();
        enter(again, "6666");
        enter(again, "6666");
        assertEquals(1, count("select * from logininfo where TAG = 1"));
        assertEquals(1, count("select * from logininfo where TAG = 1 and password = ?", "6666"));
    }

    /**
     * The real PIN entered twice, then a mismatched pair. showedToast searches every toast shown,
     * so the fake_incorrect toast is found even if later toasts followed. No TAG 1 row, no flag
     * and no started screen may result from either attempt.
     */
    @Test
    public void fakePinRefusesTheRealPinAndAMismatch() {
        storePin("1234", 0);
        FakePasscode fake = Robolectric.buildActivity(FakePasscode.class).setup().get();
        enter(fake, "1234");
        enter(fake, "1234");
        enter(fake, "1111");
        enter(fake, "2222");

        assertTrue(ShadowToast.showedToast(string(R.string.fake_incorrect)));
        assertEquals(0, count("select * from logininfo where TAG = 1"));
        assertFalse(prefs().getPreferencesBoolean("FIRSTCALLFAKE", false));
        assertNull(shadowOf(fake).getNextStartedActivity());
    }

    @Test
    public void languagePickIsStoredAndMainShowsIt() {
        LanguageActivity language = open(settingsRow(R.id.rlChooseLanguage), LanguageActivity.class);
        ListView list = language.findViewById(R.id.lvLanguage);
        // The language constant LANG_FRANCAIS is passed as the row position, so ids and list rows
        // must line up.
        list.performItemClick(null, LanguageUtils.LANG_FRANCAIS, 0);
        assertEquals("fr", prefs().getPreferencesStr(EPreferences.KEY_LANGUAGE, null));

        prefs().setPreferencesStr("recovery_mail", "me@example.com");
        // The language screen must start MainActivity next; the mail is stored first so that
        // MainActivity stays on its own screen.
        MainActivity main = open(shadowOf(language).getNextStartedActivity(), MainActivity.class);
        Configuration french = new Configuration();
        french.setLocale(Locale.FRENCH);
        // The expected title is read through a French configuration and upper-cased. The
        // assertNotEquals guards against a resource that falls back to English, which would let
        // the check pass without any language switch.
        String videos = context().createConfigurationContext(french).getString(R.string.videos).toUpperCase(Locale.FRENCH);
        assertNotEquals("VIDEOS", videos);
        assertThat(texts(main.findViewById(R.id.main_tpi)), containsString(videos));
    }

    /**
     * The fr qualifier sets the device locale. No language is stored in this test, so the French
     * title must come from the device setting alone.
     */
    @Test
    @Config(qualifiers = "fr")
    public void firstStartShowsTheDeviceLanguage() {
        String videos = context().getString(R.string.videos).toUpperCase(Locale.FRENCH);
        assertNotEquals("VIDEOS", videos);
        assertThat(texts(main().findViewById(R.id.main_tpi)), containsString(videos));
    }

    /**
     * Tapping the red swatch opens a confirm dialog. Cancel must leave the style colour at
     * green_500 and start nothing. Tapping it again and pressing OK must store red_500, finish
     * Settings and start MainActivity, whose dark primary colour must then be red_700.
     */
    @Test
    public void themeSwatchStoresColourAndMainRestartsInIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Swatches are found by their hex colour tag.
        View red = settings.findViewById(android.R.id.content).findViewWithTag("#F44336");
        red.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle).performClick();
        assertEquals(context().getColor(R.color.green_500), ConfigurationManager.getInstance().getStyleColor());
        assertNull(shadowOf(settings).getNextStartedActivity());

        red.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(context().getColor(R.color.red_500), ConfigurationManager.getInstance().getStyleColor());
        assertTrue(settings.isFinishing());
        prefs().setPreferencesStr("recovery_mail", "me@example.com");
        MainActivity main = open(shadowOf(settings).getNextStartedActivity(), MainActivity.class);
        assertEquals(context().getColor(R.color.red_700), ThemeColorUtils.getColorPrimaryDark(main));
    }

    /** Picks a drawer item and returns the one intent it started (its handler runs it 100 ms later). */
    private static Intent drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        // Advances the paused main looper by 100 ms, the delay the drawer handler uses, so the
        // posted start runs. The null check that follows proves one item starts only one screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());
        return started;
    }

    /**
     * One MainActivity is reused, with drawer() draining the started queue after each item.
     * Settings and Help are checked by class, rate and like by the app's details URI, about by the
     * publisher search, share by a plain-text SEND carrying the details link, and feedback by a
     * chooser wrapping a SEND to feedback_mailid.
     */
    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = main();
        String details = "market://details?id=" + context().getPackageName();
        assertEquals(SettingActivity.class.getName(), drawer(main, R.id.drawer_setting).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), drawer(main, R.id.drawer_help).getComponent().getClassName());
        assertEquals(details, drawer(main, R.id.drawer_rate).getDataString());
        assertEquals(details, drawer(main, R.id.drawer_like).getDataString());
        assertEquals("market://search?q=pub:" + Utility.DEV_NAME, drawer(main, R.id.drawer_about).getDataString());

        Intent share = drawer(main, R.id.drawer_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertThat(share.getStringExtra(Intent.EXTRA_TEXT), containsString("details?id=" + context().getPackageName()));

        Intent chooser = drawer(main, R.id.drawer_feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {string(R.string.feedback_mailid)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Back opens a confirm dialog. Cancel closes it and keeps the activity running; a second Back
     * followed by OK finishes it.
     */
    @Test
    public void backOnMainAsksBeforeExit() {
        MainActivity main = main();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertThat(texts(exit.getWindow().getDecorView()), containsString(string(R.string.are_you_sure_you_want_to_exit)));
        exit.findViewById(R.id.btnCancle).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * LANGS holds the ids in the order of the codes array, so LANGS[i] and codes[i] must map to
     * each other in both directions. An unknown code gives -1, and getLanguageString gives null
     * for -1 and for codes.length, here 7, one past the last index.
     */
    @Test
    public void languageIdsAndCodesRoundTrip() {
        String[] codes = {"en", "ca", "da", "fr", "hi", "in", "ja"};
        assertEquals(codes.length, LanguageUtils.LANGS.length);
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], LanguageUtils.getLanguageString(LanguageUtils.LANGS[i]));
            assertEquals(LanguageUtils.LANGS[i], LanguageUtils.getLanguageInt(codes[i]));
        }
        assertEquals(-1, LanguageUtils.getLanguageInt("xx"));
        assertNull(LanguageUtils.getLanguageString(-1));
        assertNull(LanguageUtils.getLanguageString(codes.length));

        // LanguageActivity checks the row of the stored code
        prefs().setPreferencesStr(EPreferences.KEY_LANGUAGE, "ja");
        // Built after "ja" is stored, so the list opens with that language's row checked.
        ListView list = Robolectric.buildActivity(LanguageActivity.class).setup().get().findViewById(R.id.lvLanguage);
        // The checked position must equal LANG_JAPANESE, which again ties the language id to the
        // list row.
        assertEquals(LanguageUtils.LANG_JAPANESE, list.getCheckedItemPosition());
    }
}
