/*
 * Lets the user pick the app language from a single-choice list. onCreate inflates the layout,
 * then runs bindView, init and addListener in that order, because init and addListener both use
 * lvLanguage, which bindView sets. The list rows and LanguageUtils.LANGS share one index, and both
 * the initial check and the click handler rely on that. Each way out of the screen (a row pick,
 * the back key or btnBack) sets isLock.
 */
package com.obleria.imagevideosafelocker.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.obleria.imagevideosafelocker.gallerylock.LanguageUtils;
import com.obleria.imagevideosafelocker.gallerylock.MainActivity;
import com.obleria.imagevideosafelocker.gallerylock.TopParentActivity;

/**
 * The languages of LanguageUtils.LANGS by their own names, the saved one checked. A pick stores its
 * code under KEY_LANGUAGE and brings MainActivity back, which applies it.
 */
public class LanguageActivity extends TopParentActivity implements View.OnClickListener {
	private ListView lvLanguage;
	private EPreferences epref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_activity);
		bindView();
		init();
		addListener();
	}

	private void bindView() {
		lvLanguage = (ListView) findViewById(R.id.lvLanguage);
	}

	private void init() {
		epref = EPreferences.getInstance(this);
		// Row i names the language LanguageUtils.LANGS[i].
		lvLanguage.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.language_names)));
		// The saved code string is turned into its LANGS value, falling back to English when
		// nothing has been saved yet.
		int current = LanguageUtils.getLanguageInt(epref.getPreferencesStr(EPreferences.KEY_LANGUAGE, LanguageUtils.STR_LANG_ENGLISH));
		for (int i = 0; i < LanguageUtils.LANGS.length; i++) {
			// Checks only the row whose LANGS entry equals the saved value and unchecks every
			// other row.
			lvLanguage.setItemChecked(i, LanguageUtils.LANGS[i] == current);
		}
	}

	private void addListener() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes LANGS directly, so the saved code is the one shown
				// on that row.
				epref.setPreferencesStr(EPreferences.KEY_LANGUAGE, LanguageUtils.getLanguageString(LanguageUtils.LANGS[position]));
				isLock = true;
				Intent in = new Intent(LanguageActivity.this, MainActivity.class);
				// If a MainActivity is already in the task, the activities above it are cleared,
				// this screen included.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				// Also ends this screen in the case where no MainActivity was underneath it.
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isLock = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			isLock = true;
			break;
		default:
			break;
		}
	}
}
