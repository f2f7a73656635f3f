/*
 * Callback for the Google Mobile Ads SDK's initialization completion, shared by many screens
 * through an int kind chosen at construction. Kinds 0 to 9 each read one static int from one
 * screen class, and any other kind reads MyPersonalData's Companion. The InitializationStatus
 * argument is never read, and nothing is returned or changed. Because the branch depends only on
 * the int, a caller must pass the value that matches its own class in the case list.
 */
package com.zaltedex.rp_exam.account;

import com.zaltedex.rp_exam.alerts.AlertActivity;
import com.zaltedex.rp_exam.alerts.AlertListActivity;
import com.zaltedex.rp_exam.category.MainCategoryActivity;
import com.zaltedex.rp_exam.category.QuestionsActivity;
import com.zaltedex.rp_exam.other.AboutActivity;
import com.zaltedex.rp_exam.quiz.QuizListActivityNew;
import com.zaltedex.rp_exam.quiz.QuizQuestionActivity;
import com.zaltedex.rp_exam.quiz.ResultQuizActivity;
import com.zaltedex.rp_exam.utils.MyPersonalData;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class InitCompleteListener implements OnInitializationCompleteListener {
    /**
     * Selects the switch case; being final, it sends one instance down the same branch on every
     * call.
     */
    public final int kind;

    public InitCompleteListener(int i) {
        this.kind = i;
    }

    // Each case only touches the owning class; nothing else is done here.
    @Override // com.google.android.gms.ads.initialization.OnInitializationCompleteListener
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        // The status is not inspected, so the same branch runs whether or not any ad adapter
        // started.
        switch (this.kind) {
            case 0:
                int is = PreRegistrationActivity.INITIAL_STATE;
                return;
            case 1:
                int is2 = RegistartionActivity.DEFAULT_FLAG;
                return;
            case 2:
                int init = AlertActivity.defaultCode;
                return;
            case 3:
                int init2 = AlertListActivity.defaultCode;
                return;
            case 4:
                int init3 = MainCategoryActivity.defaultValue;
                return;
            case 5:
                int init4 = QuestionsActivity.defaultValue;
                return;
            case 6:
                int init5 = AboutActivity.initialValue;
                return;
            case 7:
                int init6 = QuizListActivityNew.initialValue;
                return;
            case 8:
                int init7 = QuizQuestionActivity.stableVersion;
                return;
            case 9:
                int of = ResultQuizActivity.DEFAULT_VALUE;
                return;
            default:
                MyPersonalData.Companion myPersonalData = MyPersonalData.Companion;
                return;
        }
    }
}
