/*
 * Routes the Cancel button of the progress dialog to the fragment's onCancel, so a button press
 * reaches the same listener as any other cancel.
 */
package app.dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final CancellableProgressDialog dialog;

    CancelClickListener(CancellableProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.onCancel(dialog);
    }
}
