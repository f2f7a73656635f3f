package com.zaltedex.rp_exam;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.rp_exam.account.PreRegistrationActivity;

/**
 * Delayed screen step. Each case casts activity to its own class, so a mismatched activity throws
 * ClassCastException in run.
 */
public final class NavigationRunnable implements Runnable {
    public final int kind;
    public final AppCompatActivity activity;

    public NavigationRunnable(AppCompatActivity appCompatActivity, int i) {
        this.kind = i;
        this.activity = appCompatActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppCompatActivity appCompatActivity = this.activity;
        switch (this.kind) {
            case 0:
                int items = SplashLoginActivity.DEFAULT_MODE;
                SplashLoginActivity splashLoginActivity = (SplashLoginActivity) appCompatActivity;
                // Finishing after starting the next screen keeps the splash out of the back stack,
                // so Back cannot return to it.
                splashLoginActivity.startActivity(new Intent(splashLoginActivity, PreRegistrationActivity.class));
                splashLoginActivity.finish();
                return;
            case 1:
                int on = SplashLoginActivity.DEFAULT_MODE;
                SplashLoginActivity splashLoginActivity2 = (SplashLoginActivity) appCompatActivity;
                splashLoginActivity2.startActivity(new Intent(splashLoginActivity2, MainActivity.class));
                splashLoginActivity2.finish();
                return;
            default:
                ((MainActivity) appCompatActivity).exitPending = false;
                return;
        }
    }
}
