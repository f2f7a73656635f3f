/*
 * Maps an option button's position to its answer letter and passes the tapped view and the letter
 * to QuizQuestionActivity.showAnswerResult.
 */
package app.quiz;

import android.view.View;

import com.zaltedex.rp_exam.quiz.QuizQuestionActivity;

/**
 * Option button listener: kinds 0 to 3 answer "a" to "d", the letters questions.ans holds.
 */
public final class AnswerButtonClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each option button needs its own listener.
     */
    public final int kind;
    public final QuizQuestionActivity activity;

    public AnswerButtonClickListener(QuizQuestionActivity quizQuestionActivity, int i) {
        this.kind = i;
        this.activity = quizQuestionActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                activity.showAnswerResult(view, "a");
                return;
            case 1:
                activity.showAnswerResult(view, "b");
                return;
            case 2:
                activity.showAnswerResult(view, "c");
                return;
            // Any kind outside 0 to 2, including negative numbers or 4 and above, answers "d".
            default:
                activity.showAnswerResult(view, "d");
                return;
        }
    }
}
