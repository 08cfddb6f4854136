/*
 * Lets the user set a four-digit decoy passcode on a 4-by-3 keypad built in code, and stores it as
 * a logininfo row with TAG 1. The real passcode is kept under TAG 0. onCreate builds the keys,
 * then reads the TAG 0 code into password so that validateLogin can refuse a decoy that matches
 * it. Each key press goes through ButtonClick, which edits passwordEntries and, on the submit key,
 * calls validateLogin. The first valid entry is held in password1, and the second must match it
 * before the row is written and MainActivity is started. Any pause after onStart finishes the
 * activity with result code 1234.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.DBLoginCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.rey.material.widget.Button;

import java.text.DateFormat;
import java.util.Date;

public class FakePasscode extends TopParentActivity {
    /**
     * Digits typed so far. The digit keys stop appending once it holds four characters, and every
     * reset sets it to the empty string rather than null.
     */
    public String passwordEntries;
    int[] numbers;
    RelativeLayout keyContainer;
    EditText editPwd;
    TextView txtDisplay;
    /**
     * butWidth and butHeight are the pixel size of every key, and spaceValue is the gap before
     * each row and column. tagValues is the tag for the next key created, running from 1 to 12 in
     * row order.
     */
    int butWidth, butHeight, spaceValue, indicator, tagValues;
    DisplayMetrics metrics;
    /**
     * password holds the real passcode read from the TAG 0 row. password1 holds the first entry of
     * the new decoy until the confirming entry is checked against it.
     */
    String password, password1;
    DBLoginCommunicator dbCom;
    private EPreferences epref;
    private boolean isPasswordCreated, flag = true;
    private String[] keyLabels;
    private int noOfAttempt, tag;
    /**
     * Starts true and is cleared on the first onResume, so isResume is reset only once.
     */
    private boolean isRestoreClick = true;
    /**
     * Set true in onStart and after each pause, and read in onPause to decide whether to finish.
     */
    private boolean isHomePress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_change_activity);
        bindView();
        init();
        // FIRSTCALLFAKE is set once a decoy code has been saved, so on later visits the prompt
        // asks to change the code rather than create one.
        boolean isfirstcall =epref.getPreferencesBoolean("FIRSTCALLFAKE", false);
        if (isfirstcall){
            txtDisplay.setText(getResources().getString(R.string.change_fake_paasword));
        }
        // Must run after init, because it uses dbCom; it fills password, which validateLogin
        // compares against.
        getPasswordFromDB();
    }

    private void bindView() {
        keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
        editPwd = (EditText) findViewById(R.id.editPwd);
        txtDisplay = (TextView) findViewById(R.id.txtDisplay);
    }

    @SuppressWarnings("deprecation")
    private void init() {
        epref = EPreferences.getInstance(this);
        dbCom = new DBLoginCommunicator(FakePasscode.this);
        metrics = getResources().getDisplayMetrics();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        spaceValue = 0;
        // The dpi_indicator resource picks the key size. With "1" or "2" a key is a quarter of the
        // screen width with 3 px gaps; with "3" to "5" it is the width divided by 3.5 with 4 px
        // gaps. A 1080 px wide screen gives 270 px keys for "1" and 308 px keys for "3". Any other
        // value leaves both sizes at 0.
        String dpiIndicator = getResources().getString(R.string.dpi_indicator);
        if (dpiIndicator.equals("1") || dpiIndicator.equals("2")) {
            spaceValue = 3;
            butWidth = (int) (displaymetrics.widthPixels / 4f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiIndicator.equals("3")) {
            spaceValue = 4;
            butWidth = (int) (displaymetrics.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiIndicator.equals("4")) {
            butWidth = (int) (displaymetrics.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
            spaceValue = 4;
        } else if (dpiIndicator.equals("5")) {
            butWidth = (int) (displaymetrics.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
            spaceValue = 4;
        }

        // These resets must come before createKeys, since createButton reads tagValues to number
        // the keys from 1.
        passwordEntries = "";
        tagValues = 1;
        noOfAttempt = 0;
        indicator = 1;
        createKeys();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isHomePress is only ever set true, here and in onStart, so any pause after onStart
        // finishes the activity and hands result code 1234 to the caller.
        if (isHomePress) {
            setResult(1234, new Intent());
            finish();
        }
        isHomePress = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isHomePress = true;
    }

    @SuppressWarnings("deprecation")
    private void createButton(final int x, final int y, String string) {
        Button keys = new Button(FakePasscode.this);
        // The tag is the key's number from 1 to 12, and ButtonClick parses it back to decide what
        // the key does. The label is the matching entry of R.array.number, which therefore needs
        // at least 12 items.
        keys.setTag(tagValues);
        keys.applyStyle(R.style.RaiseColorButtonRippleStyle);

        keyLabels = getResources().getStringArray(R.array.number);
        keys.setText(keyLabels[tagValues - 1]);
        keys.setTextColor(Color.WHITE);
        keys.setTextSize(18);

        keys.setBackgroundColor(
                ThemeColorUtils.getColorPrimaryDark(this));

        keys.setTypeface(null, Typeface.BOLD);
        keys.setOnClickListener(new ButtonClick());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                butWidth, butHeight);

        // Keys are placed by absolute margins inside the RelativeLayout, at the positions computed
        // in createKeys.
        params.leftMargin = x;
        params.topMargin = y;
        keys.setLayoutParams(params);
        keyContainer.addView(keys);
        // Advancing the counter gives the next key the next tag and label.
        tagValues = tagValues + 1;
    }

    private void createKeys() {
        for (int i = 0; i < 4; i++) {
            for (int q = 0; q < 3; q++) {
                // Lays out 4 rows of 3 keys; a key's left edge is q widths plus q+1 gaps. With 270
                // px keys and 3 px gaps, the third column starts at 270*2 + 3*3 = 549. Creation
                // order makes tags 10, 11 and 12 the bottom row, from left to right.
                createButton(butWidth * q + spaceValue * (q + 1), butHeight
                        * i + spaceValue * (i + 1), i + "," + q);
            }
        }
    }

    private float getHeightWithRatio(int width) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds of R.drawable.one are decoded, not its pixels, and the image's
        // height-to-width ratio is applied to the given width. An image 200 wide and 150 tall
        // would give 202.5 for a 270 px key, which the caller truncates to 202.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),
                R.drawable.one, opts);
        return (float) opts.outHeight / opts.outWidth * width;
    }

    /**
     * this method is used to delete the existing password from
     * DB
     *
     * @param i tag
     * @return boolean value
     */
    public boolean deleteFakePassword(int i) {
        SQLiteDatabase db = dbCom.dbhelper.getReadableDatabase();
        // Removes every logininfo row whose TAG equals i; the result is true whether or not any
        // row was deleted.
        db.execSQL("DELETE FROM logininfo WHERE TAG = '" + i + "'");
        return true;
    }

    private void validateLogin() {
        // Needs password non-null, i.e. a TAG 0 row was found. A fake code equal to it is
        // discarded by clearing both entries, and the prompt says why.
        if (password.equals(password1)) {
            password1 = "";
            passwordEntries = "";
            txtDisplay.setText("Enter Another Password ! ");
            return;
        }

        if (isPasswordCreated) {

            if (password.equals(passwordEntries)) {
                if (!passwordEntries.equals(password)) {
                    test_passed();
                    return;
                } else {
                    txtDisplay.setText("Enter Another Password ! ");
                    passwordEntries = "";
                    editPwd.setText(passwordEntries);
                }
            }
            passwordEntries = "";
            editPwd.setText(passwordEntries);
            noOfAttempt++;
            txtDisplay.setText(getString(R.string.fake_wrong_password));


        } else {
            // On the first submission the entry is parked in password1, and the user is asked to
            // type it again.
            if (TextUtils.isEmpty(password1)) {
                password1 = passwordEntries;
                passwordEntries = "";
                editPwd.setText(passwordEntries);
                txtDisplay.setText(getString(R.string.fake_re_enter_password));
                return;
            } else {
                // The second submission must repeat the first exactly to be saved.
                if (password1.equals(passwordEntries) && flag) {
                    // The row stores the entry, a locale-formatted save time and TAG 1.
                    String date = DateFormat.getDateTimeInstance().format(new Date());

                    boolean isfirstcall = epref.getPreferencesBoolean("FIRSTCALLFAKE", false);
                    // When a decoy code was saved before, the old TAG 1 rows are deleted first so
                    // that the new code takes their place; otherwise the row is simply added.
                    if (isfirstcall) {
                        deleteFakePassword(1);

                        ContentValues valuesPassword = new ContentValues();
                        valuesPassword.put("password", passwordEntries);
                        valuesPassword.put("datetxt", date);
                        valuesPassword.put("TAG", 1);
                        // Besides the row, check_password_type becomes 1 and FIRSTCALLFAKE becomes
                        // true; FIRSTCALLFAKE is what onCreate and this branch read on the next
                        // visit.
                        epref.setPreferencesInt("check_password_type", 1);
                        epref.setPreferencesBoolean("FIRSTCALLFAKE", true);
                        dbCom.insertvalues(valuesPassword, "logininfo");
                        Toast.makeText(FakePasscode.this, getString(R.string.password_fake_saved), Toast.LENGTH_SHORT).show();

                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                        // MainActivity in the task. The return that follows skips the failure
                        // feedback below.
                        Intent in = new Intent(FakePasscode.this,
                                MainActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();
                        return;

                    } else {
                        ContentValues valuesPassword = new ContentValues();
                        valuesPassword.put("password", passwordEntries);
                        valuesPassword.put("datetxt", date);
                        valuesPassword.put("TAG", 1);
                        epref.setPreferencesInt("check_password_type", 1);
                        epref.setPreferencesBoolean("FIRSTCALLFAKE", true);
                        dbCom.insertvalues(valuesPassword, "logininfo");
                        Toast.makeText(FakePasscode.this, getString(R.string.password_fake_saved), Toast.LENGTH_SHORT).show();

                        Intent in = new Intent(FakePasscode.this,
                                MainActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();
                        return;
                    }
                } else {
                    // On a mismatch both entries are dropped, so creation restarts from the first
                    // entry. Control then falls through to the shared failure feedback below.
                    Toast.makeText(FakePasscode.this, getString(R.string.fake_incorrect),
                            Toast.LENGTH_SHORT).show();
                    password1 = "";
                    passwordEntries = "";
                    editPwd.setText(passwordEntries);
                    txtDisplay.setText(getString(R.string.fake_create_password_4_8));
                }
            }
        }
        // The failure feedback is a toast, a 600 ms shake of the keypad and a 400 ms vibration.
        // Both entries are then cleared again and the create prompt is shown.
        Toast.makeText(FakePasscode.this, getString(R.string.incorrect),
                Toast.LENGTH_SHORT).show();
        YoYo.with(Techniques.Shake)
                .duration(600)
                .playOn(findViewById(R.id.keyContainer));
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(400);
        password1 = "";
        passwordEntries = "";
        editPwd.setText(passwordEntries);
        txtDisplay.setText(getString(R.string.fake_create_password_4_8));
    }

    @Override
    public void onBackPressed() {
        finish();
        isLock = true;
    }

    @Override
    public void onResume() {
        // isResume is cleared before super.onResume, and only on the first resume, since
        // isRestoreClick starts true and is then set false.
        if (isRestoreClick) {
            isRestoreClick = false;
            isResume = false;

        }
        super.onResume();
    }

    private void test_passed() {
        Intent in = new Intent(FakePasscode.this,
                MainActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }

    class ButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag set in createButton identifies the key: 1 to 9 and 11 are digits, while 10
            // and 12 are the bottom-left and bottom-right keys.
            int i = Integer.parseInt(v.getTag().toString());
            switch (i) {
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
                    // A fifth digit is refused: the field only fades in again, and the entry stays
                    // at four characters.
                    if (passwordEntries.length() > 3) {
                        Animation anim = AnimationUtils.loadAnimation(
                                getApplicationContext(), android.R.anim.fade_in);
                        editPwd.startAnimation(anim);
                        return;
                    }
                    // key 11 is the "0" key
                    if (i == 11)
                        passwordEntries = passwordEntries + "0";
                    else
                        passwordEntries = passwordEntries + String.valueOf(i);
                    break;
                case 10:
                    if (isPasswordCreated) {
                        final Intent intent = new Intent(
                                Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // While creating, key 10 deletes the last digit, and an empty entry is
                        // left as it is.
                        if (passwordEntries.length() > 0)
                            passwordEntries = passwordEntries.substring(0,
                                    passwordEntries.length() - 1);
                    }

                    break;
                case 12:
                    if (isPasswordCreated) {
                        if (passwordEntries.length() > 0)
                            passwordEntries = passwordEntries.substring(0,
                                    passwordEntries.length() - 1);
                    } else {
                        // While creating, key 12 submits only an entry of exactly four digits. Any
                        // other length clears the entry and restores the create prompt.
                        if ((passwordEntries.length() > 3) && (passwordEntries.length() < 5)) {
                            if (passwordEntries.length() > 4) {
                                Animation anim = AnimationUtils
                                        .loadAnimation(getApplicationContext(),
                                                android.R.anim.fade_in);
                                editPwd.startAnimation(anim);
                                return;
                            }
                            validateLogin();
                        } else {
                            passwordEntries = "";
                            editPwd.setText(passwordEntries);
                            if (!isPasswordCreated)
                                txtDisplay
                                        .setText(getString(R.string.fake_create_password_4_8));

                        }

                    }
                    break;
            }

            // Refreshes the field after every key, so digit and delete presses show at once.
            editPwd.setText(passwordEntries);

            if (isPasswordCreated) {
                if (password.length() == passwordEntries.length()) {
                    validateLogin();
                }
            }
        }
    }

    private boolean getPasswordFromDB() {
        boolean found = false;
        SQLiteDatabase dbcon = dbCom.dbhelper.getReadableDatabase();
        try {

            // Columns are read by position, with index 0 taken as the password and index 2 as TAG,
            // so the result depends on the logininfo column order. If several rows have TAG 0, the
            // last one read wins. found becomes true when the table has any row at all.
            Cursor rs = dbcon.rawQuery("select * from logininfo", null);
            int count = rs.getCount();
            for (int row = 0; row < count; row++) {
                rs.moveToNext();
                tag = rs.getInt(2);
                if (tag == 0)
                    password = rs.getString(0);
                found = true;
            }
            rs.close();
            dbcon.close();
        } catch (Exception e) {

        }
        return found;
    }

    private void loadSavePrefUser() {
        epref.getPreferencesBoolean("FIRSTCALLFAKE", false);
    }
}
