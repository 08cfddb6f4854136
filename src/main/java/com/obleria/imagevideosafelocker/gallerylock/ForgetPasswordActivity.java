/*
 * Recovers access by checking a security question and answer against values kept in EPreferences.
 * onCreate sets the inherited isLock flag, loads the question list from R.array.security_question
 * into the spinner and wires the done button to onClick. A correct pair finishes this screen and
 * starts LoginActivity with the From_Forget_activity extra set. A wrong question or answer only
 * shows a toast.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.EPreferences;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import java.util.Arrays;

public class ForgetPasswordActivity extends TopParentActivity implements OnClickListener {
    private EditText etAnswer;
    private Spinner spSecurityQuestion;
    private EPreferences epref;
    private String[] qustions = new String[9];
    private Typeface tf;
    private boolean isRestoreClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_activity);
        isLock = true;
        bindView();
        init();
        addListener();
        loadSpinnerData();
    }

    private void bindView() {
        etAnswer = (EditText) findViewById(R.id.etAnswer);
        spSecurityQuestion = (Spinner) findViewById(R.id.spSecurityQuestion);
    }

    private void init() {
        epref = EPreferences.getInstance(this);
        setTitle(getString(R.string.recovery_email));
        tf = Typeface.createFromAsset(getAssets(), "MUSEOSANSCYRL.OTF");
    }

    private void addListener() {
        findViewById(R.id.btnDone).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        if (isRestoreClick) {
            isRestoreClick = false;
            isResume = false;
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause sets the inherited isResume flag.
        isResume = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leaves with isLock cleared, after the default back handling has run.
        isLock = false;
    }

    /**
     * Load spinner data
     */
    public void loadSpinnerData() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ForgetPasswordActivity.this,
                android.R.layout.simple_list_item_1, (Arrays.asList(getResources()
                .getStringArray(R.array.security_question))))

        {
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                // Up down arrow
                v.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.down_arrow),
                        null);
                v.setTypeface(tf);
                v.setTextColor(Color.BLACK);
                v.setTextSize(18);
                v.setGravity(Gravity.CENTER_VERTICAL);
                v.setPadding(5, 5, 5, 5);
                return v;
            }

            public android.view.View getDropDownView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(tf);
                v.setBackgroundColor(getResources().getColor(R.color.white));
                v.setTextSize(16);
                v.setGravity(Gravity.CENTER_VERTICAL);
                v.setPadding(5, 5, 5, 5);
                return v;
            }

        };
        qustions = getResources().getStringArray(R.array.security_question);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner shows the question array through the row_spn layouts, and the question
        // chosen here is what onClick compares with the stored one.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_spn, qustions);
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);

        spSecurityQuestion.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                // Both stored values default to the empty string when nothing has been saved under
                // their keys.
                String strQuestionAns = epref.getPreferencesStr(EPreferences.KEY_RECOVERY_ANS, "");
                String strQus = epref.getPreferencesStr("recovery_que", "");
                // The question match ignores case, but the answer must match the stored text
                // exactly, case included.
                if (spSecurityQuestion.getSelectedItem().toString().equalsIgnoreCase(strQus)) {

                    if (etAnswer.getText().toString().equals(strQuestionAns)) {
                        // On success this screen is finished, isLock is set, and LoginActivity is
                        // started with FLAG_ACTIVITY_CLEAR_TOP and with From_Forget_activity set
                        // to true.
                        this.finish();
                        isLock = true;
                        Intent in = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                        in.putExtra("From_Forget_activity", true);
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                    } else {
                        Toast.makeText(getApplicationContext(), "Answer is Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Question is Wroung", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
}
