/*
 * Holds the three views of the splash layout, so callers reach them as fields instead of looking
 * each one up. The constructor only stores the views it is given, inflate builds them from the
 * layout, and getRoot returns the stored RelativeLayout.
 */
package com.zaltedex.rp_exam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.zaltedex.rp_exam.R;

public final class ActivitySplashBinding implements ViewBinding {

    @NonNull
    public final Button button;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout rootLayout;

    public ActivitySplashBinding(@NonNull RelativeLayout relativeLayout, @NonNull Button button, @NonNull ProgressBar progressBar) {
        this.rootLayout = relativeLayout;
        this.button = button;
        this.progressBar = progressBar;
    }

    /**
     * Inflates layout activity_splash without a parent and binds its button and progress bar.
     */
    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_splash, null, false);
        // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
        // findViewById gives null for an id absent from the layout, and the constructor stores
        // that value as given.
        return new ActivitySplashBinding((RelativeLayout) root, root.findViewById(R.id.button), root.findViewById(R.id.progressBar));
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return this.rootLayout;
    }
}
