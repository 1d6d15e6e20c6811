/*
 * Shows a full-screen splash layout, then opens HomeScreenActivity after a timed wait on a
 * background thread. Each onResume starts a new waiting thread and onPause interrupts it, so
 * leaving cancels the pending switch and coming back restarts the full wait. onNewIntent opens the
 * home screen at once.
 */
package com.weltenia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.weltenia.android.R;

public class SplashActivity extends AppCompatActivity {

    private int splash_timeout = 2000;
    private Thread thread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    private void init() {
        // Waits splash_timeout ms (2000, i.e. 2 s) off the UI thread, then opens the home screen
        // and finishes. This runs on every onResume, and onPause cancels the wait.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt from onPause makes sleep throw, which is caught here, so the
                    // home screen is not started and this activity is not finished.
                    Thread.sleep(splash_timeout);
                    Intent mInHome = new Intent(SplashActivity.this, HomeScreenActivity.class);
                    startActivity(mInHome);
                    finish();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void callingnewIntent() {

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        callingnewIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        thread.interrupt();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Opens the home screen at once, without the wait, whenever a new intent arrives at this
        // existing instance.
        Intent mInHome = new Intent(SplashActivity.this, HomeScreenActivity.class);
        startActivity(mInHome);
        finish();
    }
}
