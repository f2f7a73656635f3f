/*
 * Handles a dialog button click by the kind fixed at construction: the which argument is ignored,
 * kind 0 dismisses the dialog, and every other kind calls nothing on the dialog.
 */
package com.zaltedex.rp_exam;

import android.content.DialogInterface;

import com.zaltedex.rp_exam.quiz.QuizQuestionActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener(int i) {
        this.kind = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                dialogInterface.dismiss();
                return;
            default:
                // Only touches the activity class; nothing else is done here.
                int withStatus = QuizQuestionActivity.stableVersion;
                return;
        }
    }
}
