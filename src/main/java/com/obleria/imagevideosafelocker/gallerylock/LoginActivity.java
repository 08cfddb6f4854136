/*
 * A numeric keypad lock screen that either creates a four-digit password or checks typed digits
 * against the passwords stored in the logininfo table. onCreate builds the keypad, then reads the
 * table to choose a mode. In checking mode, ButtonClick fills passwordEntries and calls
 * validateLogin as soon as its length equals a stored password's length. A match opens
 * MainActivity. In create mode, the Next/Ok key asks for the code twice and stores it when both
 * entries agree. The From_Forget_activity extra forces create mode even when rows exist.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.obleria.imagevideosafelocker.commonutils.Common;
import com.obleria.imagevideosafelocker.commonutils.DBLoginCommunicator;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.commonutils.ThemeColorUtils;
import com.obleria.imagevideosafelocker.image.datasources.Login;
import com.obleria.imagevideosafelocker.image.utils.GetImageFiles;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.zig.A;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LoginActivity extends TopParentActivity{

	/**
	 * Incremented on each failed check in validateLogin.
	 */
	private int noOfAttempt;
	/**
	 * Holds the first logininfo row's password column; it is refreshed by getPasswordFromDB and
	 * getLoginDataNew and passed to the recovery mail task.
	 */
	private String password;
	/**
	 * Static, so the password that unlocked the screen stays readable after this activity
	 * finishes.
	 */
	public static String CurrentPassword;
	private int spaceValue,tagValues;
	private ArrayList<Login> getLoginData;
	/**
	 * Mode flag: true means check typed digits against stored rows, false means create a new
	 * password.
	 */
	private boolean isPasswordCreated=false;
	/**
	 * First entry in create mode; empty means the next Ok/Next press records it instead of
	 * comparing.
	 */
	private String password1;
	private TextView txtDisplay,appNameDisplay;
	private EditText editPwd;
	EPreferences epref;
	private String[] keyLabels=new String[12];
	/**
	 * Digits typed so far, capped at four by ButtonClick.
	 */
	private String passwordEntries;
	private DBLoginCommunicator dbcom;
	private int butWidth, butHeight;
	private TextView forget_password;
	private boolean isRestoreClick=false;
	private RelativeLayout keyContainer;
	/**
	 * Index is the key's tag minus one, so btnArray[9] and btnArray[11] are the two side action
	 * keys on the bottom row.
	 */
	private final Button[] btnArray=new Button[12];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GetImageFiles.getStorageDirectories();
		super.onCreate(savedInstanceState);
		A.f(this);
		isLock=true;
		setContentView(R.layout.login_activity);
		bindView();
		init();
		addListener();
		loadSavePrefUser();
		getLoginDataNew();
		if (getIntent().getBooleanExtra("From_Forget_activity", true)==getPasswordFromDB()){
			getPasswordFromDB();
		}
	}
	/** Assign all view */
	private void bindView() {
		keyContainer=(RelativeLayout) findViewById(R.id.keyContainer);
		editPwd=(EditText) findViewById(R.id.editPwd);
		txtDisplay=(TextView) findViewById(R.id.txtDisplay);
		appNameDisplay=(TextView) findViewById(R.id.appNameDisplay);
		forget_password=(TextView) findViewById(R.id.forget_password);
	}

	private void init() {

		epref=EPreferences.getInstance(this);
		appNameDisplay.setVisibility(View.GONE);
		dbcom=new DBLoginCommunicator(this);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		spaceValue=0;
		// The dpi_indicator string resource picks a key width as a fraction of screen width. For
		// example, "2" on a 1080-pixel-wide screen gives 1080/4 = 270 pixels. Any value other than
		// "1" to "5" leaves the width, height and spacing at 0.
		String screenId=getResources().getString(R.string.dpi_indicator);

		if(screenId.equals("1")){
			spaceValue=3;
			butWidth=(int) (displayMetrics.widthPixels/4.7f);
			butHeight=(int) getHeightWithRatio(butWidth);  
		}else if(screenId.equals("2")){
			spaceValue=3;
			butWidth=(int) (displayMetrics.widthPixels/4f);
			butHeight=(int) getHeightWithRatio(butWidth);  
		}else if(screenId.equals("3")){
			spaceValue=4;
			butWidth=(int) (displayMetrics.widthPixels/3.5f);
			butHeight=(int) getHeightWithRatio(butWidth);  

		}else if(screenId.equals("4")){
			butWidth=(int) (displayMetrics.widthPixels/3.5f);
			butHeight=(int) getHeightWithRatio(butWidth);  
			spaceValue=4;

		}else if(screenId.equals("5")){
			butWidth=(int) (displayMetrics.widthPixels/3.5f);
			butHeight=(int) getHeightWithRatio(butWidth);  
			spaceValue=4;
		}


		passwordEntries="";
		// createButton uses tagValues as tag, id and label index, so it must start at 1 before the
		// keys are built.
		tagValues=1;
		noOfAttempt=0;
		createKeys();

		// An existing row means checking mode. Key 10 then goes to the home screen and key 12
		// deletes a digit. In create mode, key 10 deletes and key 12 confirms.
		if (getPasswordFromDB()) {
			txtDisplay.setText(getString(R.string.enter_password));
			isPasswordCreated=true;
			btnArray[11].setText(getResources().getString(R.string.clear));
			btnArray[9].setText(getResources().getString(R.string.back));
			forget_password.setVisibility(View.VISIBLE);
		} else {
			txtDisplay.setText(getString(R.string.create_password_4_8));
			isPasswordCreated=false;
			btnArray[11].setText(getResources().getString(R.string.next));
			btnArray[9].setText(getResources().getString(R.string.clear));
			forget_password.setVisibility(View.GONE);
		}

	}

	private void addListener() {

		forget_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(LoginActivity.this,ForgetPasswordActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			}
		});

	}

	/**
	 * Each call consumes the current tagValues, stores the button at btnArray[tag-1] and advances
	 * the counter, so calls must run in key order.
	 */
	private void createButton(int leftMargin,int topMargin,String Cordinate){

		Button btnNumber=new Button(this);
		btnNumber.setTag(tagValues);
		btnNumber.setId(tagValues);
		btnNumber.applyStyle(R.style.FullRipple);
		keyLabels =getResources().getStringArray(R.array.number);
		btnNumber.setText(keyLabels[tagValues-1]);
		btnNumber.setTextColor(Color.WHITE);
		btnNumber.setTextSize(18);
		 btnNumber.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(this));
		btnNumber.setTypeface(null, Typeface.BOLD);
		btnNumber.setOnClickListener(new ButtonClick());
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(butWidth, butHeight);
		lp.leftMargin=leftMargin;
		lp.topMargin=topMargin;
		btnNumber.setLayoutParams(lp);
		keyContainer.addView(btnNumber);
		btnArray[tagValues-1]=btnNumber;
		tagValues++;
	}

	private void createKeys(){
		for(int i=0;i<4;i++){
			for(int j=0;j<3;j++){
				// Lays out a 4×3 grid in row-major order, so tags run 1 to 12 left to right, top
				// to bottom. With width 270 and spacing 3, column 2 sits at 3*3+2*270 = 549
				// pixels.
				createButton((j+1)*spaceValue+j*butWidth, (i+1)*spaceValue+i*butHeight, i+","+j);
			}	
		}
	}

	/**
	 * Only the bounds of the drawable are decoded, so no bitmap memory is allocated. A 200×150
	 * image with width 270 gives 150/200*270 = 202.5, which the caller truncates to 202.
	 */
	private float getHeightWithRatio(int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),R.drawable.one,options);
		return (float) options.outHeight / options.outWidth * width;
	}
	/**
	 * Returns true and loads password from column 0 when logininfo has a row. The
	 * From_Forget_activity extra forces false. Any exception during the query also yields false.
	 */
	public boolean getPasswordFromDB() {
		boolean flag=false;
		SQLiteDatabase db= dbcom.dbhelper.getReadableDatabase();

		try {
			Cursor c = db.rawQuery("select * from logininfo", null);
			int Count=c.getCount();
			if (getIntent().getBooleanExtra("From_Forget_activity", false)) {
				Count=0;
			}

			if (Count>0) {
				c.moveToFirst();
				password=c.getString(0);
				flag=true;

			}
			c.close();
			db.close();                                         
		} catch (Exception e) {

		}
		return flag;

	}
	/**
	 * Each call runs a fresh query and rebuilds the list from columns 0, 1 and 2 (password, date,
	 * TAG). Loops that call it per index therefore re-query every time.
	 */
	public ArrayList<Login> getLoginDataNew()
	{
		getLoginData=new ArrayList<Login>();
		SQLiteDatabase db= dbcom.dbhelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from logininfo", null);
		int Count=c.getCount();
		if (Count>0) {
			c.moveToFirst();
			password = c.getString(0);

			for(int i=0;i<c.getCount();i++){
				Login data=new Login();
				data.setPassword(c.getString(0));
				data.setDate(c.getString(1));
				data.setTAG(c.getInt(2));
				getLoginData.add(data);
				c.moveToNext();
			}
		}
		c.close();
		return getLoginData;
	}
	/**
	 * Returns the TAG of the last row whose password matches value, or 0 when none match.
	 * validateLogin stores it under check_password_type.
	 */
	@Override
	public int tagValue (String value) {
		int position = 0;
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		String query_select = "select TAG from logininfo where password = ?";
		Cursor c = db.rawQuery(query_select, new String[]{String.valueOf(value)});
		int Count = c.getCount();

		if (Count != 0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				position = c.getInt(0);
				c.moveToNext();
			}
			c.close();
			return position;
		}
		return position;
	}


	/**
	 * On OK, the recovery task gets the saved recovery_mail address and the password field, but
	 * only when a network is available. Otherwise a toast is shown. The dialog closes in both
	 * cases.
	 */
	public void showWarningMessage(){

		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				if (Common.isNetworkAvailable(LoginActivity.this)) {
					new RecoveryMailSendingTask(LoginActivity.this, epref.getPreferencesStr("recovery_mail", ""),
							password).execute();
					super.onPositiveActionClicked(fragment);
				} else {
					Toast.makeText(LoginActivity.this, getString(R.string.check_network_connection)
							, Toast.LENGTH_SHORT).show();
					super.onPositiveActionClicked(fragment);
				}
			}
			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}
		};
		((SimpleDialog.Builder)builder).message(getResources().getString(R.string.forgot_password_string))
		.positiveAction(getResources().getString(R.string.Ok))
		.negativeAction(getResources().getString(R.string.cancel));
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), "a");
	}

	/**
	 * Clears the back stack above MainActivity and finishes, so Back cannot return to the lock
	 * screen.
	 */
	private void test_passed(){
		Intent in=new Intent(LoginActivity.this,MainActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		this.finish();
		isLock=true;
	}
	/** Keys 1-9 and 11 ("0") append digits; keys 10 and 12 are the side action keys. */
	class ButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Tags are the integers set in createButton, so parsing the tag text yields 1 to 12.
			int val=Integer.parseInt(view.getTag().toString());
			switch (val) {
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
				// Allows at most four digits. A fifth press only fades the field and returns
				// before the auto-check below. Key 11, the bottom middle key, enters "0" instead
				// of "11".
				if(passwordEntries.length()<=3){
					if (val==11) {
						passwordEntries=passwordEntries+"0";
					}else{
						passwordEntries=passwordEntries+val;
					}
				}else{
					editPwd.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),android.R.anim.fade_in));
					return;
				}

				break;
			case 10:

				// In checking mode this acts as an exit to the home screen. In create mode it
				// deletes the last digit.
				if (isPasswordCreated) {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
				}else {
					if (passwordEntries.length()>0)
						passwordEntries=passwordEntries.substring(0, passwordEntries.length()-1);
				}
				break;
			case 12:

				// In checking mode this deletes the last digit. In create mode it confirms only
				// when exactly four digits are entered.
				if (isPasswordCreated) {
					if (passwordEntries.length()>0)
						passwordEntries=passwordEntries.substring(0, passwordEntries.length()-1);
				}else{

					if ((passwordEntries.length()>3) && (passwordEntries.length()<5)) {
						((Button) view).setText("Ok");
						if (passwordEntries.length()>4) {
							editPwd.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),android.R.anim.fade_in));
							return;
						}else {
							validateLogin();
						}

					}else {
						// Fewer than four digits on confirm resets the entry and shakes the panel
						// as a rejection.
						passwordEntries = "";
						editPwd.setText(passwordEntries);
						if (isPasswordCreated==false) {
							txtDisplay.setText(getString(R.string.create_password_4_8));
							YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.rlCenter));
							((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
						}
					}
				}
				break;
			default:
				break;
			}
			editPwd.setText(passwordEntries);

			// Auto-submits in checking mode. When stored "1234" exists, the fourth digit triggers
			// validateLogin. The isFinishing check stops further calls after a successful match
			// has finished the activity.
			for (int i = 0; i < getLoginDataNew().size(); i++) {

				if (isPasswordCreated && !isFinishing()) {
					if (getLoginDataNew().get(i).getPassword().length() == passwordEntries.length()) {
						validateLogin();
					}
				}
			}

		}
	}

	private void validateLogin() {
		if (isPasswordCreated) {

			// The first stored password equal to the typed digits wins. Its TAG is saved to
			// preferences before leaving.
			for (int i = 0; i < getLoginDataNew().size(); i++) {
				if (getLoginDataNew().get(i).getPassword().equals(passwordEntries)) {
					CurrentPassword = getLoginDataNew().get(i).getPassword();
					epref.setPreferencesInt("check_password_type", tagValue(CurrentPassword));
					test_passed();
					return;
				}
			}

			// On a miss, the entry is cleared so the next four digits start fresh.
			passwordEntries="";
			editPwd.setText(passwordEntries);
			noOfAttempt++;
			txtDisplay.setText(getString(R.string.wrong_password));
			YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.rlCenter));
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
		}else{
			// Create mode works in two steps: the first four digits go to password1, and the
			// second four must equal them.
			if (TextUtils.isEmpty(password1)) {
				password1=passwordEntries;
				passwordEntries="";
				btnArray[11].setText(getResources().getString(R.string.Ok));
				editPwd.setText(passwordEntries);
				txtDisplay.setText(getString(R.string.re_enter_password));
			}else {
				if (password1.equals(passwordEntries)) {
					// The extra defaults to true here, so this branch also runs when it is absent.
					// It removes only rows with TAG 0 before inserting. The other branch empties
					// the whole table. Both insert the new password with TAG 0 and the current
					// date-time text.
					if (getIntent().getBooleanExtra("From_Forget_activity", true)) {
						deleteOriginalPassword(0);
						isPasswordCreated = true;
						String dateString = DateFormat.getDateTimeInstance().format(
								new Date());
						ContentValues cv = new ContentValues();
						cv.put("password", passwordEntries);
						cv.put("datetxt", dateString);
						cv.put("TAG", 0);
						dbcom.insertvalues(cv, "logininfo");
						Toast.makeText(LoginActivity.this, getString(R.string.password_saved),
								Toast.LENGTH_SHORT).show();
						Intent i = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(i);
						finish();
						isLock = true;
					} else {
						isPasswordCreated = true;
						String dateString = DateFormat.getDateTimeInstance().format(
								new Date());
						dbcom.deleteTable("logininfo");
						ContentValues cv = new ContentValues();
						cv.put("password", passwordEntries);
						cv.put("datetxt", dateString);
						cv.put("TAG", 0);
						dbcom.insertvalues(cv, "logininfo");
						Toast.makeText(LoginActivity.this, getString(R.string.password_saved),
								Toast.LENGTH_SHORT).show();
						Intent i = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(i);
						finish();
						isLock = true;
					}
				}else{
					// On a mismatch, both entries are dropped and the flow restarts at the first
					// entry.
					btnArray[11].setText(getResources().getString(R.string.next));
					Toast.makeText(LoginActivity.this, getString(R.string.incorrect),
							Toast.LENGTH_SHORT).show();
					YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.rlCenter));
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
					password1="";
					passwordEntries="";
					editPwd.setText(passwordEntries);
					txtDisplay.setText(getString(R.string.create_password_4_8));
				}
			}
		}

	}


	/**
	 * Deletes every logininfo row whose TAG equals tag and returns true regardless of how many
	 * rows matched.
	 */
	public boolean deleteOriginalPassword(int tag)
	{
		SQLiteDatabase db= dbcom.dbhelper.getReadableDatabase();
		db.execSQL("DELETE FROM logininfo WHERE TAG = '"+tag+"'");
		return true;
	}


	/**
	 * Back sends the user to the home screen and finishes this activity instead of returning to
	 * the previous screen.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}


	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick=false;
			isResume=false;
		}
		super.onResume();
		// Clears any partly typed digits each time the screen comes back to the foreground.
		passwordEntries="";
		editPwd.setText(passwordEntries);
	}

	@Override
	public void onPause() {
		super.onPause();
		// isResume ends up true only when the activity was started with the From_Forget_activity
		// or from_password_change extra.
		isResume=false;
		if (getIntent().getBooleanExtra("From_Forget_activity", false)) {
			isResume=true;
		}
		if (getIntent().getBooleanExtra("from_password_change", false)) {
			isResume=true;
		}
	}

	private void loadSavePrefUser() {
		EPreferences.getInstance(this).getPreferencesInt("check_password_type",0);
	}

}
