/*
 * Abstract base activity that themes each screen from the stored style colour and saved language,
 * and guards it with a full-screen PIN dialog. onCreate makes the system bars translucent, picks a
 * theme and builds the dialog. Building the dialog binds its views, sizes and lays out a 4x3
 * keypad, and loads the passwords stored in the logininfo table under TAG 0 and TAG 1. onPause and
 * onResume share the static flags isResume and isLock, so the dialog is shown when the activity
 * returns from a pause unless isLock was set before that pause. Keypad presses build a digit
 * string that is checked against both passwords; a match records which password type was used and
 * restarts MainActivity when needed.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.ConfigurationManager;
import com.obleria.imagevideosafelocker.commonutils.DBLoginCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.rey.material.widget.Button;

import java.util.Locale;

public abstract class TopParentActivity extends AppCompatActivity {
    private EditText editPwd;
    private TextView txtDisplay;
    /**
     * Tag given to the next keypad button created; init resets it to 1 and createButton adds one
     * per button, so the twelve keys get tags 1 to 12.
     */
    private int tagValues;
    /**
     * Password type saved by the previous unlock (0 for password, 1 for fakepassword), read once
     * when the dialog is built; validateLogin compares it with the type just entered.
     */
    private int GETTAG;
    private TextView appNameDisplay;
    private TextView forget_password;
    private DBLoginCommunicator dbcom;
    /**
     * password and fakepassword come from logininfo rows with TAG 0 and TAG 1; passwordEntries
     * holds the digits typed so far.
     */
    private String password, passwordEntries, fakepassword;
    /**
     * Set by init when logininfo has any row; it enables validation and changes what keys 10 and
     * 12 do.
     */
    private boolean isPasswordCreated;
    private String keyLabels[];
    /**
     * TAG column of the last row read by getPasswordFromDB.
     */
    private int tag;
    SharedPreferences sharedpreferences;
    private RelativeLayout keyContainer;
    /**
     * Gap in pixels between keys and at the keypad edge; stays 0, as do the key sizes, when
     * dpi_indicator matches none of the handled values.
     */
    private int spaceValue;
    private int butWidth;
    private int butHeight;
    /**
     * Lock dialog, created once per activity in onCreate and shown again by onResume.
     */
    private Dialog builder;

    /**
     * Set by onPause and cleared by a successful unlock; while true, onResume shows the lock
     * dialog and validateLogin does not call test_passed.
     */
    public static boolean isResume = false;
    /**
     * Consumed by the next onPause: if true then, that pause does not set isResume, and it is
     * reset to false either way. Because it is public and static, other classes can set it to let
     * one pause pass without locking.
     */
    public static boolean isLock = false;
    public static boolean isLoaded = false;

    public ConfigurationManager configurationManager;
    public int currentColor;
    public boolean isSupported = false;
    private TextView statusBarView;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.util.Log.d("CALL","TOP onCreate CALL");
        // Cleared on every create, so the first onResume of a new activity does not show the lock
        // dialog; only a later pause arms it.
        isResume = false;
        isLock = false;

        // translucent system bars with a view painted behind the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The view is added straight to the decor view so it sits behind the translucent
            // status bar; changeColor later replaces its background.
            statusBarView = new TextView(this);
            // Height comes from getStatusBarHeight and is 0 if that lookup fails.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarView.setBackgroundColor(currentColor);
            statusBarView.setLayoutParams(params);
            ((ViewGroup) getWindow().getDecorView()).addView(statusBarView);
        }


        // Lets initialize our color shared preferences
        initTop();

        // Apply styles to associated view items
        setStyle(currentColor);
        // initTop has to run before this so currentColor holds the stored colour. changeColor
        // paints the status bar view with the theme's dark primary colour and relies on
        // statusBarView existing, which holds because its API check (above JELLY_BEAN_MR2) admits
        // the same levels as the KITKAT check above.
        changeColor(currentColor);
        // The language code from preferences defaults to the device language and is pushed into
        // the application resources, so strings loaded after this use it.
        String lan = EPreferences.getInstance(this).getPreferencesStr(
                EPreferences.KEY_LANGUAGE, Locale.getDefault().getLanguage());
        Locale locale = new Locale(lan);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());


        // The dialog is built here but not shown; onResume shows it once isResume is set.
        mPasswordScreenDialog();
    }

    /**
     * Initialises the ConfigurationManager singleton only if this activity has no reference yet,
     * then loads the stored style colour.
     */
    private void initTop() {
        if (configurationManager == null) {
            ConfigurationManager.Init(this);
            configurationManager = ConfigurationManager.getInstance();
        }
        currentColor = configurationManager.getStyleColor();
    }

    private void changeColor(int backgroundColor) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            statusBarView.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(this));
        }

    }

    /**
     * Maps the colour to one of six themes by exact comparison with the colour resources; any
     * other value gets the green theme, as in getStyle.
     */
    private void setStyle(int styleColor) {
        if (styleColor == getResources().getColor(R.color.black_500)) {
            setTheme(R.style.AppTheme_Black);
        } else if (styleColor == getResources().getColor(R.color.green_500)) {
            setTheme(R.style.AppTheme_Green);
        } else if (styleColor == getResources().getColor(R.color.red_500)) {
            setTheme(R.style.AppTheme_red);
        } else if (styleColor == getResources().getColor(R.color.blue_500)) {
            setTheme(R.style.AppTheme_blue);
        } else if (styleColor == getResources().getColor(R.color.orange_500)) {
            setTheme(R.style.AppTheme_orange);
        } else if (styleColor == getResources().getColor(R.color.purple_500)) {
            setTheme(R.style.AppTheme_purple);
        } else{
            setTheme(R.style.AppTheme_Green);
        }
    }

    /**
     * Static form of the same mapping for callers without an instance; it returns the theme
     * resource id instead of applying it, with green as the default.
     */
    public static int getStyle(Context context) {
        int ret = R.style.AppTheme_Green;

        ConfigurationManager.Init(context);
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();

        int styleColor = configurationManager.getStyleColor();
        if (styleColor == context.getResources().getColor(R.color.black_500)) {
            ret =  R.style.AppTheme_Black;
        } else if (styleColor == context.getResources().getColor(R.color.green_500)) {
            ret =  R.style.AppTheme_Green;
        } else if (styleColor == context.getResources().getColor(R.color.red_500)) {
            ret =  R.style.AppTheme_red;
        } else if (styleColor == context.getResources().getColor(R.color.blue_500)) {
            ret =  R.style.AppTheme_blue;
        } else if (styleColor == context.getResources().getColor(R.color.orange_500)) {
            ret =  R.style.AppTheme_orange;
        } else if (styleColor == context.getResources().getColor(R.color.purple_500)) {
            ret =  R.style.AppTheme_purple;
        }

        return ret;
    }

    protected int getButtonRippleStyle() {
        return R.style.RaiseColorBlueLoginButtonRippleStyle;
    }

    public static int setSelector(Context context) {
        return R.style.RaiseColorBlueLoginButtonRippleStyle;
    }

    /**
     * Reads the platform's internal status_bar_height dimension id by reflection and converts it
     * to pixels; any failure is printed and the method returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            Class clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            result = getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Click handler for a colour swatch. After confirmation it parses the view's tag with
     * Color.parseColor, so the tag must be a colour string such as "#4CAF50", stores it, then
     * finishes and restarts MainActivity so the next onCreate applies the new theme.
     */
    public void onColorClicked(final View view) {
        final Dialog exitDialog = new Dialog(this);
        exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.setContentView(R.layout.custom_exit_dialogue);
        TextView tvMsg = (TextView) exitDialog.findViewById(R.id.tvMsg);
        TextView tvFileNameForDeteleConfirmDialog = (TextView) exitDialog.findViewById(R.id.tvFileNameForDeteleConfirmDialog);
        tvFileNameForDeteleConfirmDialog.setText(getResources().getString(R.string.apply_theme));
        tvMsg.setText(getResources().getString(R.string.are_u_sure_u_want_to_apply_this_theme));

        exitDialog.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();


            }
        });
        exitDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int color = Color.parseColor(view.getTag().toString());
                configurationManager.setStyleColor(color);
                setTheme(getStyle(TopParentActivity.this));
                finish();
                Intent in = new Intent(TopParentActivity.this, MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                exitDialog.dismiss();
            }
        });

        exitDialog.show();
    }

    /**
     * Opens a store search through a market: URI; NO_HISTORY keeps the store screen off the back
     * stack once the user leaves it.
     */
    public void more_apps_but_click(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isResume) {
            builder.show();
        }
        // Each resume starts with an empty entry, so digits typed before the pause are discarded.
        passwordEntries = "";
        editPwd.setText(passwordEntries);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isLock)
            isResume = true;
        // Reset after every pause, so isLock only skips the lock for a single pause.
        isLock = false;
    }

    private void mPasswordScreenDialog() {
        // Non-cancelable, so the back key cannot dismiss the lock; only a correct password closes
        // it.
        builder = new Dialog(this, R.style.dialog);
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);// Hide Title
        builder.setContentView(R.layout.login_activity);
        builder.setCancelable(false);
        // set view to fit screen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(builder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // bindView must come first because init and addListener use the views it finds; init also
        // creates dbcom, which getPasswordFromDB needs.
        bindView();
        init();
        addListener();
        loadSavePrefUser();
        // Full-screen size is applied after the content view is set.
        builder.getWindow().setAttributes(lp);
        // Reads logininfo a second time; the boolean result is not used, but it refreshes password
        // and fakepassword.
        getPasswordFromDB();
    }

    private void bindView() {
        keyContainer = (RelativeLayout) builder.findViewById(R.id.keyContainer);
        editPwd = (EditText) builder.findViewById(R.id.editPwd);
        txtDisplay = (TextView) builder.findViewById(R.id.txtDisplay);
        appNameDisplay = (TextView) builder.findViewById(R.id.appNameDisplay);
        forget_password = (TextView) builder.findViewById(R.id.forget_password);
    }

    private void init() {
        appNameDisplay.setVisibility(View.GONE);
        dbcom = new DBLoginCommunicator(this);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        spaceValue = 0;
        String dpiIndicator = getResources().getString(R.string.dpi_indicator);

        // dpi_indicator picks how many key widths fit across the screen. For example, on a
        // 1080-pixel-wide screen with "2", butWidth = 1080 / 4 = 270 and spaceValue = 3.
        if (dpiIndicator.equals("1")) {
            spaceValue = 3;
            butWidth = (int) (metric.widthPixels / 4.7f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiIndicator.equals("2")) {
            spaceValue = 3;
            butWidth = (int) (metric.widthPixels / 4f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiIndicator.equals("3")) {
            spaceValue = 4;
            butWidth = (int) (metric.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiIndicator.equals("4")) {
            butWidth = (int) (metric.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
            spaceValue = 4;
        } else if (dpiIndicator.equals("5")) {
            butWidth = (int) (metric.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
            spaceValue = 4;
        }

        // Any row in logininfo means a password exists; then the prompt changes and the
        // forgot-password link appears.
        if (getPasswordFromDB()) {
            txtDisplay.setText(getString(R.string.enter_password));
            isPasswordCreated = true;
            forget_password.setVisibility(View.VISIBLE);
        }

        passwordEntries = "";
        tagValues = 1;

        createKeys();
    }

    private void addListener() {

        forget_password.setOnClickListener(new FogetPasswordEvent());
    }

    private void loadSavePrefUser() {
        // Defaults to 0 when no type has been saved yet.
        GETTAG = EPreferences.getInstance(this).getPreferencesInt("check_password_type", 0);

    }

    private void createButton(int x, int margintop, String coordinate) {
        Button btnNumber = new Button(this);

        // ButtonClick reads this tag to decide what the key does, so the tag, not the label,
        // defines the key.
        btnNumber.setTag(tagValues);
        btnNumber.applyStyle(R.style.FullRipple);
        // The label array is reloaded for each button and needs at least 12 entries: index 9 (tag
        // 10) becomes the back label, index 11 (tag 12) the clear label, and tag 11 shows entry
        // 10.
        keyLabels = getResources().getStringArray(R.array.number);
        keyLabels[9] = getResources().getString(R.string.back);
        keyLabels[11] = getResources().getString(R.string.clear);
        btnNumber.setText(keyLabels[tagValues - 1]);
        btnNumber.setTextColor(Color.WHITE);
        btnNumber.setTextSize(18);
        btnNumber.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(this));
        btnNumber.setTypeface(null, Typeface.BOLD);
        btnNumber.setOnClickListener(new ButtonClick());
        RelativeLayout.LayoutParams btnNumberParams = new RelativeLayout.LayoutParams(
                butWidth, butHeight);
        btnNumberParams.leftMargin = x;
        btnNumberParams.topMargin = margintop;
        btnNumber.setLayoutParams(btnNumberParams);
        keyContainer.addView(btnNumber);

        tagValues += 1;
    }

    private void createKeys() {
        // Four rows of three keys, created in row order, so tags 1-3 form the top row and 10-12
        // the bottom row.
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 3; i++) {
                // Column i starts after i keys and i+1 gaps. With butWidth 270 and spaceValue 3,
                // the third column is at 3*3 + 2*270 = 549 px, and row j is placed the same way
                // using butHeight.
                createButton((i + 1) * spaceValue + i * butWidth, j * butHeight
                                + (j + 1) * spaceValue,
                        String.valueOf(j) + "," + String.valueOf(i));
            }
        }
    }

    private float getHeightWithRatio(int width) {
        // Only the bounds of the drawable are decoded; no bitmap is allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.one,
                options);
        // The key keeps the drawable's aspect ratio: a 200x150 image gives 0.75, so a 270 px wide
        // key is 202 px tall after the int cast.
        float ratio = (float) options.outHeight / (float) options.outWidth;
        return width * ratio;
    }

    private boolean getPasswordFromDB() {
        boolean ret = false;
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();

        try {

            // Column 0 holds the password text and column 2 its TAG; rows with any other TAG are
            // skipped, but they still count as a stored password.
            Cursor cursor = db.rawQuery("select * from logininfo", null);

            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToNext();
                tag = cursor.getInt(2);
                if (tag == 0) {
                    password = cursor.getString(0);
                } else if (tag == 1) {
                    fakepassword = cursor.getString(0);
                }
                ret = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        // Any exception is swallowed, and the method returns whatever ret held, which is false if
        // no row was read.
        return ret;
    }

    // Query to retrieve TAG value
    public int tagValue(String password1) {
        // Returns the TAG of the last row whose password matches, or 0 when none does, so 0 stands
        // both for no match and for the TAG-0 password.
        int i = 0;
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        String query_select = "select TAG from logininfo where password = ?";
        Cursor mCursor = db.rawQuery(query_select, new String[]{String.valueOf(password1)});

        if (mCursor.getCount() != 0 && mCursor != null) {
            mCursor.moveToFirst();
            int count = 0;
            for (count = 0; count < mCursor.getCount(); count++) {
                i = mCursor.getInt(0);
                mCursor.moveToNext();
            }

            mCursor.close();
            return i;
        }
        mCursor.close();
        return i;
    }

    /**
     * Closes this activity and brings MainActivity up with CLEAR_TOP, dropping activities above
     * it.
     */
    private void test_passed() {

        finish();
        Intent in = new Intent(TopParentActivity.this, MainActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);

    }

    /**
     * Leaves the lock screen for ForgetPasswordActivity and finishes this one first, so back does
     * not return to the lock.
     */
    class FogetPasswordEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
            Intent intentForget = new Intent(TopParentActivity.this,
                    ForgetPasswordActivity.class);
            intentForget.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentForget);
        }
    }


    /**
     * Does nothing unless a password exists. The TAG-0 password is checked before fakepassword, so
     * if both hold the same digits the TAG-0 branch wins.
     */
    private void validateLogin() {
        if (isPasswordCreated) {
            if (password.equals(passwordEntries)) {
                // Only a first unlock, not a lock shown after a pause, closes this activity and
                // opens MainActivity.
                if (!isResume)
                    test_passed();
                isResume = false;
                // Records which password was used; the next dialog reads it into GETTAG.
                EPreferences.getInstance(this).setPreferencesInt(
                        "check_password_type", 0);

                // If the previous unlock used the other password, MainActivity is started again
                // with CLEAR_TOP even after a pause lock.
                if (GETTAG != 0) {
                    Intent in = new Intent(TopParentActivity.this, MainActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                }

                builder.dismiss();
            } else if (fakepassword != null
                    && fakepassword.equals(passwordEntries)) {
                if (!isResume)
                    test_passed();
                isResume = false;
                EPreferences.getInstance(this).setPreferencesInt(
                        "check_password_type", 1);
                if (GETTAG != 1) {

                    Intent in = new Intent(TopParentActivity.this, MainActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                }

                builder.dismiss();
            } else {
                // Wrong entry: clear the digits, show the error prompt, shake the keypad and
                // vibrate for 400 ms.
                passwordEntries = "";
                editPwd.setText(passwordEntries);
                txtDisplay.setText(getString(R.string.wrong_password));
                YoYo.with(Techniques.Shake).duration(600).playOn(builder.findViewById(R.id.rlCenter));
                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vib.vibrate(400);
            }
        }

    }


    /**
     * Handles all twelve keys by tag; after each press it refreshes the field and validates
     * automatically once the entry is as long as a stored password.
     */
    class ButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int pass = Integer.parseInt(v.getTag().toString());
            switch (pass) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                    // Entries are capped at four digits; a fifth digit only triggers the fade
                    // animation.
                    if (passwordEntries.length() > 3) {
                        editPwd.startAnimation(AnimationUtils.loadAnimation(
                                getApplicationContext(), android.R.anim.fade_in));
                        return;
                    }
                    // key 11 is the "0" key
                    if (pass == 11) {
                        passwordEntries = passwordEntries + "0";
                    } else {
                        passwordEntries = passwordEntries + String.valueOf(pass);
                    }
                    break;
                // Key 10 shows the back label.
                case 10:

                    // With a password set, this key sends the user to the home screen instead of
                    // deleting a digit.
                    if (isPasswordCreated) {

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        if (passwordEntries.length() > 0)
                            passwordEntries = passwordEntries
                                    .substring(0, passwordEntries.length() - 1);
                    }

                    break;

                // Key 12 shows the clear label.
                case 12:
                    if (isPasswordCreated) {
                        // With a password set, this key removes the last digit.
                        if (passwordEntries.length() > 0)
                            passwordEntries = passwordEntries
                                    .substring(0, passwordEntries.length() - 1);
                    } else {
                        // Without a stored password, an entry of exactly four digits goes to
                        // validateLogin; any other length is cleared with a shake and vibration.
                        if (passwordEntries.length() > 3
                                && passwordEntries.length() < 5) {
                            if (passwordEntries.length() > 4) {
                                editPwd.startAnimation(AnimationUtils.loadAnimation(
                                        getApplicationContext(),
                                        android.R.anim.fade_in));
                                return;
                            }
                            validateLogin();

                        } else {
                            passwordEntries = "";
                            editPwd.setText(passwordEntries);
                            if (!isPasswordCreated) {
                                YoYo.with(Techniques.Shake).duration(600).playOn(builder.findViewById(R.id.rlCenter));
                                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                vib.vibrate(400);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            editPwd.setText(passwordEntries);

            // Automatic check: with password "1234", the fourth digit makes both lengths 4 and
            // validateLogin runs with no confirm key. The fakepassword length is tried only when
            // the first length differs.
            if (isPasswordCreated && password.length() == passwordEntries.length())
                validateLogin();

            else if (isPasswordCreated
                    && fakepassword != null
                    && fakepassword.length() == passwordEntries.length())
                validateLogin();

        }
    }
}
