/*
 * Receives item clicks and whole-dialog actions, keyed by dialog tag and params.
 */
package app.dialog;

import android.os.Bundle;

public interface DialogCallback {
    void onDialogItemAction(String tag, Bundle params, int which, boolean isChecked);
    void onDialogAction(String tag, Bundle params);
}
