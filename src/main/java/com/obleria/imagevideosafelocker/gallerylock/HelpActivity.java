/*
 * Shows the help layout with a back button. Both that button and the system back finish the screen
 * and set the inherited isLock flag to true.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.os.Bundle;
import android.view.View;

import com.obleria.imagevideosafelocker.R;

/**
 * A short page on how to use the app (drawer "help").
 */
public class HelpActivity extends TopParentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        addListener();
    }

    private void addListener() {
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set within the same callback, after super.onBackPressed, so it is set before
        // any other screen resumes.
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
