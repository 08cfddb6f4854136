/*
 * Settings screen that routes the user to the password change, recovery mail, fake passcode and
 * language screens, and closes itself when left any other way. Rows report taps through the
 * ripple-complete callback, while the back button uses the plain click listener. The isHomePress
 * flag coordinates the lifecycle: onStart sets it, each navigation to a child screen or a back
 * press clears it, and onPause sets result code 1234 and finishes whenever it is still set, then
 * sets it again. onStart also reloads the stored password and its time from the logininfo table,
 * and a preference decides whether the fake-passcode row shows the change label.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.custom.view.CheckableRelativeLayout;
import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.DBCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.language.LanguageActivity;
import com.rey.material.demo.RippleView;
import com.zig.A;

public class SettingActivity extends TopParentActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {
    /**
     * Filled from the first logininfo row on each onStart; they stay null if the table is empty or
     * the query fails before them.
     */
    String password, passwordtime;
    DBCommunicator dbcom;

    /**
     * Loaded from the FIRSTCALLFAKE preference; when true, the fake-passcode row's label switches
     * to the change-fake-passcode text.
     */
    private boolean forFakeCall;
    boolean isHomePress;
    private boolean isRestoreClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        A.f(this);

        setContentView(R.layout.activity_setting);

        // The DB helper must exist before onStart reads the password, so it is created here in
        // onCreate, which runs first.
        init();
        addListener();
        loadSavePrefUser();
        loadAd();
        TextView tvfakePassword = (TextView) findViewById(R.id.tvfakePassword);
        if (forFakeCall) {
            tvfakePassword.setText(getResources().getString(R.string.change_fake_passcode));
        }
    }

    private void init() {

        dbcom = new DBCommunicator(SettingActivity.this);
    }

    /**
     * Each settings row reports taps through onComplete after its ripple finishes, not through
     * onClick; only btnBack goes through onClick.
     */
    private void addListener() {
        CheckableRelativeLayout rlChangePassword = (CheckableRelativeLayout) findViewById(R.id.rlChangePassword);
        rlChangePassword.setOnRippleCompleteListener(this);
        CheckableRelativeLayout rlRecoveryMail = (CheckableRelativeLayout) findViewById(R.id.rlRecoveryMail);
        rlRecoveryMail.setOnRippleCompleteListener(this);
        CheckableRelativeLayout rlFakePasscode = (CheckableRelativeLayout) findViewById(R.id.rlFakePasscode);
        rlFakePasscode.setOnRippleCompleteListener(this);

        CheckableRelativeLayout rlChooseLanguage = (CheckableRelativeLayout) findViewById(R.id.rlChooseLanguage);
        rlChooseLanguage.setOnRippleCompleteListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    private void loadAd() {
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; clearing isHomePress keeps the
        // onPause that follows from also setting result 1234.
        super.onBackPressed();
        isHomePress = false;
        finish();

        isLock = true;

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Closes the screen and sets isLock but leaves isHomePress as it is, so the following
            // onPause still sets result 1234.
            case R.id.btnBack:
                finish();
                isLock = true;
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Still true means no child screen was opened since onStart, for example Home was pressed,
        // so the activity returns result 1234 and finishes.
        if (isHomePress) {
            setResult(1234, new Intent());
            finish();
        }
        // Set again so that a later pause counts as leaving unless a navigation clears it.
        isHomePress = true;
    }


    @Override
    public void onResume() {
        // When this flag is set, both flags are cleared before the base class's onResume runs.
        if (isRestoreClick) {
            isRestoreClick = false;
            isResume = false;

        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the leave check again each time the screen becomes visible, for example when
        // returning from PasswordChangeActivity.
        isHomePress = true;
        getPasswordFromDB();
    }

    /**
     * Reads the first row of logininfo, with column 0 as the password and column 1 as its time.
     * Returns true only when a row exists and both reads succeed; an empty table or any exception
     * returns false.
     */
    private boolean getPasswordFromDB() {
        int i = 0;
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        try {
            Cursor c = db.rawQuery("select * from logininfo", null);
            int total = c.getCount();
            if (total > 0) {
                c.moveToFirst();
                password = c.getString(0);
                passwordtime = c.getString(1);
                i = 1;
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (i == 1)
            return true;
        else
            return false;
    }


    private void loadSavePrefUser() {
        // Defaults to false when the preference was never stored.
        forFakeCall = EPreferences.getInstance(SettingActivity.this).getPreferencesBoolean("FIRSTCALLFAKE", false);
    }


    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {


            case R.id.rlChangePassword:
                isHomePress = false;
                Intent change_password = new Intent(SettingActivity.this, PasswordChangeActivity.class);
                change_password.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                change_password.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                startActivity(change_password);
                overridePendingTransition(0, 0);
                break;
            case R.id.rlRecoveryMail:
                isHomePress = false;
                // The recovery and language cases also clear isLoaded; the recovery screen learns
                // through the coming_from extra that it was opened from settings.
                isLoaded = false;
                Intent intentRecoveryMail = new Intent(SettingActivity.this, PasswordRecoveryActivity.class);
                intentRecoveryMail.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentRecoveryMail.putExtra("coming_from","settings");
                startActivity(intentRecoveryMail);
                overridePendingTransition(0, 0);
                break;
            case R.id.rlFakePasscode:
                isHomePress = false;
                Intent intentChangeFP = new Intent(SettingActivity.this, FakePasscode.class);
                startActivity(intentChangeFP);
                overridePendingTransition(0, 0);
                break;
           
            case R.id.rlChooseLanguage:
                isHomePress = false;
                isLoaded = false;
                Intent intentlan = new Intent(SettingActivity.this, LanguageActivity.class);
                // setFlags replaces the flags instead of adding to them, leaving only
                // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY on this intent.
                intentlan.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                startActivity(intentlan);
                overridePendingTransition(0, 0);
                break;

            default:
                break;
        }
    }
}
