/*
 * Forwards a dialog button click to the owner's callback with the dialog tag, its "params"
 * argument bundle and the button id, always with isChecked false.
 */
package app.dialog;

import android.content.DialogInterface;

class ButtonClickListener implements DialogInterface.OnClickListener {
    final ChoiceListDialog owner;

    ButtonClickListener(ChoiceListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.callback.onDialogItemAction(owner.getTag(), owner.getArguments().getBundle("params"), which, false);
    }
}
