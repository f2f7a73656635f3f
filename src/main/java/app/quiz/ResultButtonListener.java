/*
 * Handles buttons on the quiz result screen by opening the quiz list for the result's category.
 * The kind value decides whether the subject id and a next-quiz id of zero are also sent.
 */
package app.quiz;

import android.content.Intent;
import android.view.View;

import com.zaltedex.rp_exam.quiz.QuizListActivityNew;
import com.zaltedex.rp_exam.quiz.ResultQuizActivity;

public final class ResultButtonListener implements View.OnClickListener {
    /**
     * A value of 0 adds the subject and next-quiz extras; any other value sends only the category
     * id.
     */
    public final int kind;
    public final ResultQuizActivity activity;

    public ResultButtonListener(ResultQuizActivity resultQuizActivity, int i) {
        this.kind = i;
        this.activity = resultQuizActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Built from the base context rather than the activity itself, unlike the default
                // branch.
                Intent intent = new Intent(activity.getBaseContext(), QuizListActivityNew.class);
                intent.putExtra("catid", activity.catId);
                intent.putExtra("subjectid", activity.subjectId);
                intent.putExtra("nextrealquizid", 0);
                activity.startActivity(intent);
                return;
            default:
                Intent intent2 = new Intent(activity, QuizListActivityNew.class);
                intent2.putExtra("catid", activity.catId);
                activity.startActivity(intent2);
                return;
        }
    }
}
