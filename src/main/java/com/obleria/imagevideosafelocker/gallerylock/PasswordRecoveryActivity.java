/*
 * Collects a recovery e-mail address, a security question and its answer, and saves them to
 * EPreferences when Done is pressed. The e-mail field can be typed or filled by tapping one of the
 * configured accounts that the AllEmailAdd adapter lists. When the activity is started with the
 * coming_from extra, it counts as opened from settings: saved values are pre-filled and back
 * navigation works. Otherwise, back presses are ignored. The question spinner is filled from the
 * security_question array, and the saved question text comes from the spinner selection.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.Common;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ListView;
import com.rey.material.widget.Spinner;
import com.zig.A;

import java.util.ArrayList;
import java.util.Arrays;

public class PasswordRecoveryActivity extends TopParentActivity implements
		View.OnClickListener {
	EditText email_edittext;
	private ListView email_listview;
	private ArrayList<String> configuredAccounts;
	private EPreferences epref;
	private boolean isFromSettings;
	private Typeface tf;
	private EditText etAnswer;
	private Spinner spSecurityQuestion;
	/**
	 * Replaced by the security_question array in the spinner loaders. onClick indexes it with the
	 * spinner position, so the installed adapter and this array must hold the same list.
	 */
	private String[] qustions = new String[9];
	private boolean isRestoreClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		A.f(this);
		setContentView(R.layout.recovery_email_activity);
		isLock = true;

		bindView();
		init();
		addListener();
		loadAd();
		loadSpinnerData();
	}

	private void bindView() {
		email_edittext = (EditText) findViewById(R.id.email_edittext);
		email_listview = (ListView) findViewById(R.id.mailids_listview);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		spSecurityQuestion = (Spinner) findViewById(R.id.spSecurityQuestion);
	}

	private void init() {
		epref = EPreferences.getInstance(this);
		setTitle(getString(R.string.recovery_email));
		// Only a launch carrying coming_from counts as from settings; it pre-fills the e-mail and
		// the answer from preferences and preselects the saved question.
		if (getIntent().hasExtra("coming_from")) {
			isFromSettings = true;
			email_edittext.setText(epref.getPreferencesStr(
					"recovery_mail", ""));
			etAnswer.setText(epref.getPreferencesStr(
					EPreferences.KEY_RECOVERY_ANS, ""));
			secondloadSpinnerData();
		} else {
			isFromSettings = false;
		}

		tf = Typeface.createFromAsset(getAssets(), "MUSEOSANSCYRL.OTF");

		// The accounts returned by Common.getConfiguredAccounts become tappable suggestions for
		// the e-mail field.
		configuredAccounts = Common.getConfiguredAccounts(this);
		AllEmailAdd da = new AllEmailAdd(configuredAccounts);
		email_listview.setAdapter(da);
	}

	private void addListener() {
		findViewById(R.id.btnDone).setOnClickListener(this);

	}

	private void loadAd() {
	}

	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}

		super.onResume();

	}

	/**
	 * Sets the inherited isResume flag when the user leaves by choice, for example by going home.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		isResume = true;
	}

	@Override
	public void onBackPressed() {
		if (isFromSettings) {
			super.onBackPressed();
			isLock = true;
		}

	}

	/**
	 * Shows each account string as a row; tapping a row copies that string into email_edittext.
	 */
	class AllEmailAdd extends BaseAdapter implements View.OnClickListener {
		private ArrayList<String> Data;

		public AllEmailAdd(ArrayList<String> data) {
			Data = data;
		}

		@Override
		public int getCount() {
			return Data.size();
		}

		@Override
		public Object getItem(int position) {
			return Data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			View view = convertView;
			// The listener is attached only when a row is inflated, since recycled rows keep it.
			// The position tag is refreshed on every bind so that a click reads the row's current
			// item.
			if (view == null) {
				view = LayoutInflater.from(PasswordRecoveryActivity.this)
						.inflate(R.layout.row_drawer, null);
				view.setOnClickListener(this);
			}
			view.setTag(position);
			((TextView) view).setText(Data.get(position));
			return view;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			email_edittext.setText(Data.get(position));

		}
	}

	/**
	 * The adapter actually installed is adapterSQue, built over qustions with the row_spn and
	 * row_spn_dropdown layouts.
	 */
	public void loadSpinnerData() {

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Arrays
						.asList(getResources().getStringArray(
								R.array.security_question))) {

			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView,
						parent);
				v.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources()
								.getDrawable(R.drawable.down_arrow), null);
				v.setTypeface(tf);
				v.setTextColor(Color.BLACK);
				v.setTextSize(18);

				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView,
						parent);
				v.setTypeface(tf);
				v.setBackgroundColor(getResources()
						.getColor(R.color.white));
				v.setTextSize(16);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);
				return v;
			}

		};
		qustions = getResources().getStringArray(R.array.security_question);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterSQue = new ArrayAdapter<>(this,
				R.layout.row_spn, qustions);
		adapterSQue.setDropDownViewResource(R.layout.row_spn_dropdown);

		spSecurityQuestion.setAdapter(adapterSQue);
	}

	/**
	 * Same adapter setup as loadSpinnerData, followed by selecting the saved recovery_que text
	 * when it appears in the array.
	 */
	public void secondloadSpinnerData() {

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Arrays
						.asList(getResources().getStringArray(
								R.array.security_question))) {

			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView,
						parent);
				v.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources()
								.getDrawable(R.drawable.down_arrow), null);
				v.setTypeface(tf);
				v.setTextColor(Color.BLACK);
				v.setTextSize(18);

				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView,
						parent);
				v.setTypeface(tf);
				v.setBackgroundColor(getResources()
						.getColor(R.color.white));
				v.setTextSize(16);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);
				return v;
			}

		};
		qustions = getResources().getStringArray(R.array.security_question);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterSQue = new ArrayAdapter<>(this,
				R.layout.row_spn, qustions);
		adapterSQue.setDropDownViewResource(R.layout.row_spn_dropdown);

		spSecurityQuestion.setAdapter(adapterSQue);

		// Preselect the previously saved security question
		for (int i = 0; i < qustions.length; i++) {
			if (qustions[i].equals(epref.getPreferencesStr("recovery_que", ""))) {
				int spinnerPosition = adapterSQue.getPosition(epref
						.getPreferencesStr("recovery_que", ""));
				spSecurityQuestion.setSelection(spinnerPosition);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:

			// Concatenating with an empty string turns the Editable into a String.
			String strQuestionAns = etAnswer.getText() + "";
			// The question text is taken from qustions by selected index, while recovery_que
			// stores the spinner's selected item; both name the same question because the adapter
			// is built over qustions.
			String strQus = qustions[spSecurityQuestion.getSelectedItemPosition()];

			// Checks run in order (empty e-mail, empty answer, then e-mail format), so only the
			// first failing check is reported.
			if (TextUtils.isEmpty(email_edittext.getText())) {
				Toast.makeText(this, getString(R.string.email_is_empty),
						Toast.LENGTH_SHORT).show();
			} else if (etAnswer.getText().toString().length() <= 0) {

				Toast.makeText(this,
						getString(R.string.sequrity_ans_is_empty),
						Toast.LENGTH_SHORT).show();
			} else {

				// Patterns.EMAIL_ADDRESS checks only the format. On success, the answer is saved
				// under both KEY_RECOVERY_ANS and recovery_ans_sec, and the question under
				// recovery_que and recovery_que_sec.
				if (Patterns.EMAIL_ADDRESS.matcher(email_edittext.getText())
						.matches()) {
					epref.setPreferencesStr(
							"recovery_mail", email_edittext
									.getText().toString());
					epref.setPreferencesStr(
							EPreferences.KEY_RECOVERY_ANS, etAnswer.getText()
									.toString());
					epref.setPreferencesStr(
							"recovery_que",
							spSecurityQuestion.getSelectedItem().toString());
					epref.setPreferencesStr(
							"recovery_ans_sec",
							strQuestionAns);
					epref.setPreferencesStr("recovery_que_sec",
							strQus);
					finish();
					isLock = true;

				} else {
					// An answer of only spaces passes the length check above; with a bad e-mail it
					// then gets the prompt to enter an answer instead of the invalid-email
					// message.
					if (strQuestionAns != null
							&& strQuestionAns.trim().length() != 0)
						Toast.makeText(this, getString(R.string.invalid_email),
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(
								this,
								getString(R.string.toastPleaseEnterSecurityQuestionAnswer),
								Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
	}

}
