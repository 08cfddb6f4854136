/*
 * Lets the user change the numeric PIN on a 4-row, 3-column keypad built in code, after reading
 * the current real and decoy PINs from the logininfo table. Key presses build up passwordEntries,
 * and the submit key passes a four-digit entry to validateLogin. The indicator field moves the
 * flow from checking the old PIN (1) to entering and confirming a new one (2). A confirmed new PIN
 * that differs from the decoy PIN replaces the TAG 0 row, and the activity then opens
 * LoginActivity. init must run after bindView, because building the keys and setting the prompt
 * write into the bound views.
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
import com.zig.A;

import java.text.DateFormat;
import java.util.Date;

public class PasswordChangeActivity extends TopParentActivity {

	int butHeight;

	int butWidth;
	/**
	 * 1 while the old PIN is being checked; 2 once it has matched and a new PIN is being entered
	 * and confirmed.
	 */
	int indicator;

	DisplayMetrics metrics;

	int[] numbers;
	RelativeLayout keyContainer;

	EditText editPwd;

	TextView txtDisplay;
	/**
	 * passwordEntries holds the digits typed so far, password the stored real PIN (TAG 0 row), and
	 * password1 the first entry of the new PIN, which stays null or empty until that entry is
	 * made.
	 */
	String passwordEntries,password,password1;
	/**
	 * Next tag handed out by createButton; it starts at 1, so the twelve keys get tags 1 to 12.
	 */
	int tagValues;
	private String[] keyLabels;

	/**
	 * Stored decoy PIN from the TAG 1 row; a new PIN equal to it is refused.
	 */
	private String fakepassword;

	/**
	 * Gap in pixels left before each key, both horizontally and vertically.
	 */
	int spaceValue;

	private boolean isRestoreClick = false;

	/**
	 * Set from column 2 of each row read in getPasswordFromDB; the key listener uses its own local
	 * tag instead.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		A.f(this);
		setContentView(R.layout.password_change_activity);
		bindView();
		loadSavePrefUser();
		init();
	}

	private void bindView() {

		keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
		editPwd = (EditText) findViewById(R.id.editPwd);
		txtDisplay = (TextView) findViewById(R.id.txtDisplay);
	}

	DBLoginCommunicator dbcom;

	/**
	 * Set true on start and after every pause; onBackPressed clears it so that the pause following
	 * its finish does not report result 1234.
	 */
	boolean isHomePress;

	private void init() {

		dbcom = new DBLoginCommunicator(this);

		metrics = getResources().getDisplayMetrics();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		spaceValue = 0;

		// Density bucket taken from resources. Values 1 and 2 fit four key widths across with
		// 3-pixel gaps, and 3 to 5 use width/3.5 with 4-pixel gaps; a 1080-pixel-wide screen at
		// value 1 gives butWidth 270. For any other value, sizes and gaps stay 0.
		String dpiIndicator = getResources().getString(R.string.dpi_indicator);
		if (dpiIndicator.equals("1") || dpiIndicator.equals("2"))
		{
			spaceValue = 3;
			butWidth = (int) (dm.widthPixels / 4f);
			butHeight = (int) getHeightWithRatio(butWidth);
		} 
		else if (dpiIndicator.equals("3")) 
		{
			spaceValue = 4;
			butWidth = (int) (dm.widthPixels / 3.5f);
			butHeight = (int) getHeightWithRatio(butWidth);
		} 
		else if (dpiIndicator.equals("4")) 
		{
			butWidth = (int) (dm.widthPixels / 3.5f);
			butHeight = (int) getHeightWithRatio(butWidth);
			spaceValue = 4;
		}
		else if (dpiIndicator.equals("5"))
		{
			butWidth = (int) (dm.widthPixels / 3.5f);
			butHeight = (int) getHeightWithRatio(butWidth);
			spaceValue = 4;
		}

		passwordEntries = "";
		// Must be reset to 1 before createKeys, so that tags start at 1 and keyLabels is indexed
		// from 0.
		tagValues = 1;
		createKeys();
		getPasswordFromDB();
		txtDisplay.setText(getString(R.string.enter_old_password));
		indicator = 1;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// The first pause after onStart (for example, going home) ends the activity with result
		// code 1234, unless onBackPressed has cleared the flag.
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

	private void createButton(int leftMargin, int topMargin,String text) {

		Button button = new Button(this);
		button.setTag(tagValues);
		button.applyStyle(R.style.FullRipple);
		keyLabels = getResources().getStringArray(R.array.number);
		// The label is read at index tag-1, so the number array needs at least twelve entries.
		button.setText(keyLabels[tagValues - 1]);
		button.setTextColor(Color.WHITE);
		button.setTextSize(18);
		
		button.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(this));
		button.setTypeface(null, Typeface.BOLD);
		button.setOnClickListener(new ButtonClick());
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				butWidth, butHeight);
		layout.leftMargin = leftMargin;
		layout.topMargin = topMargin;
		button.setLayoutParams(layout);

		keyContainer.addView(button);
		tagValues++;

	}

	/**
	 * Tag 10 deletes the last digit, tag 12 submits, tag 11 appends 0, and tags 1 to 9 append
	 * their own digit. Every path except the early returns refreshes editPwd.
	 */
	class ButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int tag = Integer.parseInt(v.getTag().toString());
			switch (tag) {
			case 10:
				if (passwordEntries.length() > 0) {
					passwordEntries = passwordEntries.substring(0,
							passwordEntries.length() - 1);
				}
				break;
			case 12:

				// Only an entry of exactly four digits is checked. Any other length clears the
				// entry; in the new-PIN step that just re-prompts, while in the old-PIN step the
				// empty entry is still passed to validateLogin.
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
					if (indicator == 2) {
						txtDisplay
								.setText(getString(R.string.create_password_4_8));
						break;
					}
					validateLogin();

				}
				break;
			default:
				// Input is capped at four digits: a fifth press only flashes the field.
				if (passwordEntries.length() > 3) {
					editPwd.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(),
							android.R.anim.fade_in));
					return;
				}

				// Key 11 is the "0" button
				if (tag == 11) {
					passwordEntries = passwordEntries + "0";
				} else {
					passwordEntries = passwordEntries + tag;
				}

				break;
			}

			editPwd.setText(passwordEntries);

		}
	}

	/**
	 * Lays out the keys row by row: the key at row i, column j sits at x = butWidth*j +
	 * (j+1)*spaceValue and y = butHeight*i + (i+1)*spaceValue. With butWidth 270 and spaceValue 3,
	 * column 2 starts at 549 px.
	 */
	private void createKeys() {

			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 3; j++) {
					createButton(butWidth * j + (j + 1) * spaceValue, butHeight
							* i + (i + 1) * spaceValue, i + "," + j);
				}
			}

	}

	/**
	 * Scales the width by the height/width ratio of drawable one, decoding only its bounds so no
	 * bitmap is built. A 200x150 image and a width of 270 give 202.5, which the caller truncates
	 * to 202.
	 */
	private float getHeightWithRatio(int width) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.one, options);
		float imageWidth = options.outWidth;
		float imageHeight = options.outHeight;

		return (imageHeight / imageWidth) * width;
	}

	@Override
	public void onBackPressed() {
		// Cleared before finish so that onPause does not also set result 1234. The settings screen
		// is then brought back without transition animations.
		isHomePress = false;
		finish();
		isLock = true;
		Intent intent = new Intent(PasswordChangeActivity.this,
				SettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		overridePendingTransition(0, 0);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
	}

	private void loadSavePrefUser() {

		EPreferences.getInstance(this).getPreferencesInt(
				"check_password_type", 0);

	}

	
	/**
	 * Reads every logininfo row, taking column 0 as the password and column 2 as its tag. Tag 1
	 * fills fakepassword and tag 0 fills password; a later row with the same tag overwrites an
	 * earlier one. Returns true if any row was read, and exceptions are swallowed, leaving found
	 * as it was.
	 */
	private boolean getPasswordFromDB() 
	{
		int count;
		boolean found = false;
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();

		try {
			String selectquery = "select * from logininfo";
			Cursor c = db.rawQuery(selectquery, null);

			count = c.getCount();
			found = false;
			for (int i = 0; i < count; i++) {

				c.moveToNext();// Moves the cursor to the next row.
				tag=(c.getInt(2));
				if (tag==1) {
					fakepassword=c.getString(0);
				}

				else if(tag==0){
				password = (c.getString(0));
				}
				found = true;

			}
			c.close();
			db.close();

			return found;

		} catch (Exception ex) {
		}

		return found;
	}

	/**
	 * Removes all logininfo rows with the given TAG and always returns true.
	 */
	public boolean deleteOriginalPassword(int tag) {
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		String query = "DELETE FROM logininfo WHERE TAG = '" + tag + "'";
		db.execSQL(query);
		return true;
	}

	/**
	 * Advances the PIN-change steps with the current entry. In step 1, a match with the stored PIN
	 * moves to step 2. In step 2, the first entry is kept in password1 and the second must equal
	 * it. A matching pair equal to the decoy PIN is refused but password1 is kept, so the next
	 * entry is compared with it again; a mismatch clears password1 and restarts new-PIN entry with
	 * a shake and a vibration.
	 */
	private void validateLogin() {

		if (password.equals(passwordEntries) && indicator == 1) {

			indicator++;
			txtDisplay.setText(getString(R.string.create_password_4_8));
			passwordEntries = "";
			editPwd.setText(passwordEntries);

		} else {
			if (indicator == 2) {

				if (TextUtils.isEmpty(password1)) {
					password1 = passwordEntries;

					passwordEntries = "";
					editPwd.setText(passwordEntries);
					txtDisplay.setText(getString(R.string.re_enter_password));

				} else {

					if (password1.equals(passwordEntries)) {
						// Check if new password match with fake password
						if (passwordEntries.equals(fakepassword)) {
							txtDisplay
									.setText(getString(R.string.create_password_4_8));
							Toast.makeText(
									PasswordChangeActivity.this,
									getResources().getString(R.string.same_password_incorrect),
									Toast.LENGTH_SHORT).show();
							passwordEntries = "";
							editPwd.setText(passwordEntries);

						} else {
							DateFormat dateFormat = DateFormat
									.getDateTimeInstance();
							Date date = new Date();
							String getCurTime = dateFormat.format(date);

							// Deleting the TAG 0 rows first leaves the inserted row as the only
							// real-PIN row.
							deleteOriginalPassword(0);
							ContentValues values = new ContentValues();
							values.put("password", passwordEntries);
							values.put("datetxt", getCurTime);
							values.put("TAG", 0);

							dbcom.insertvalues(values, "logininfo");

							Toast.makeText(this,
									getString(R.string.change_password_saved),
									Toast.LENGTH_SHORT).show();

							Intent it = new Intent(PasswordChangeActivity.this,
									LoginActivity.class);
							// The extra tells LoginActivity it was reached from this screen;
							// CLEAR_TOP removes activities above an existing LoginActivity.
							it.putExtra("from_password_change", true);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);

							finish();
						}
					} else {

						Toast.makeText(this, getString(R.string.incorrect),
								Toast.LENGTH_SHORT).show();
						View view = findViewById(R.id.keyContainer);
						YoYo.with(Techniques.Shake).duration(600)
								.playOn(view);

						Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibe.vibrate(400);

						password1 = "";
						passwordEntries = "";
						editPwd.setText(passwordEntries);
						txtDisplay.setText(getString(R.string.create_password_4_8));

					}
				}

			} else {
				// Wrong old PIN: indicator stays 1, so the next submit is checked against the old
				// PIN again.
				passwordEntries = "";
				editPwd.setText(passwordEntries);
				txtDisplay.setText("Wrong PIN! " + getString(R.string.enter_old_password));
				View view = findViewById(R.id.keyContainer);
				YoYo.with(Techniques.Shake).duration(600).playOn(view);

				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibe.vibrate(400);

			}
		}
	}

}
