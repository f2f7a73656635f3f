/*
 * ViewBinding with no fields whose getRoot always returns null, so any caller receives no root
 * view.
 */
package com.zaltedex.rp_exam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ToolBarBinding implements ViewBinding {
    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        return null;
    }
}
