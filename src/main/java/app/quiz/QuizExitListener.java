/*
 * Handles a dialog button click on the quiz question screen by returning to the quiz list and
 * closing that screen; the kind value and the button pressed do not change what happens.
 */
package app.quiz;

import android.content.DialogInterface;

import com.zaltedex.rp_exam.quiz.QuizQuestionActivity;

public final class QuizExitListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick; both branches make the same two calls.
     */
    public final int kind;
    public final QuizQuestionActivity activity;

    public QuizExitListener(QuizQuestionActivity quizQuestionActivity, int i) {
        this.kind = i;
        this.activity = quizQuestionActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                activity.returnToQuizList();
                activity.finish();
                return;
            default:
                activity.returnToQuizList();
                activity.finish();
                return;
        }
    }
}
