/*
 * DialogCallback whose two methods do nothing, so events routed to it are dropped; it keeps a
 * reference to its owner.
 */
package app.dialog;

import android.os.Bundle;

class EmptyDialogCallback implements DialogCallback {

    final ChoiceListDialog owner;

    EmptyDialogCallback(ChoiceListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDialogItemAction(String tag, Bundle params, int which, boolean isChecked) {
    }

    @Override
    public void onDialogAction(String tag, Bundle params) {
    }
}
