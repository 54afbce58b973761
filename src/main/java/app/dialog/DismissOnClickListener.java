package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * An {@link android.content.DialogInterface.OnClickListener} that can be used by dialog buttons
 * simply to dismiss the dialog.
 */
public final class DismissOnClickListener implements DialogInterface.OnClickListener {

    public final AlertDialog dialog;

    /**
     * Keeps the dialog passed in, so one listener instance can dismiss that dialog from any of its
     * buttons.
     */
    public DismissOnClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }

}
