/*
 * Dialog button handler that dismisses the dialog and then finishes the given activity together
 * with the activities below it in the task that share its affinity.
 */
package app.tvguide;

import android.content.DialogInterface;

import com.britetia.web.MainActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitDialogListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finishAffinity();
    }
}
