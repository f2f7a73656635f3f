package com.zaltedex.rp_exam;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.rp_exam.account.PreRegistrationActivity;

/**
 * Delayed screen step: kinds 0 and 1 move the sign-in screen on, any other kind ends MainActivity's
 * exit window, so that kind needs a MainActivity.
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
        switch (this.kind) {
            case 0:
                // Finishing after starting the next screen keeps the splash out of the back stack,
                // so Back cannot return to it.
                activity.startActivity(new Intent(activity, PreRegistrationActivity.class));
                activity.finish();
                return;
            case 1:
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
                return;
            default:
                ((MainActivity) activity).exitPending = false;
                return;
        }
    }
}
