package com.zaltedex.rp_exam.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the splash layout: a RelativeLayout root holding one button and one progress bar.
 */
public final class ActivitySplashBinding implements ViewBinding {

    @NonNull
    public final Button button;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout rootLayout;

    /**
     * Views are stored as given; getRoot returns the same layout passed in as relativeLayout.
     */
    public ActivitySplashBinding(@NonNull RelativeLayout relativeLayout, @NonNull Button button, @NonNull ProgressBar progressBar) {
        this.rootLayout = relativeLayout;
        this.button = button;
        this.progressBar = progressBar;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootLayout;
    }
}
