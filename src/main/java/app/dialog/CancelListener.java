/*
 * Callback that CancellableProgressDialog invokes with the dialog when the progress is cancelled.
 */
package app.dialog;

import android.content.DialogInterface;

public interface CancelListener {
    public void onCancel(DialogInterface dialog);
}
