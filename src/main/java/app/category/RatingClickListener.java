package app.category;

import com.zaltedex.rp_exam.category.MainCategoryActivity;

import hotchemi.android.rate.OnClickButtonListener;

/**
 * The clicked button is ignored, so every button is handled the same way.
 */
public final class RatingClickListener implements OnClickButtonListener {
    @Override
    public final void onClickButton(int which) {
        // Only reads the static field; the value is not used.
        int defaultValue = MainCategoryActivity.defaultValue;
    }
}
