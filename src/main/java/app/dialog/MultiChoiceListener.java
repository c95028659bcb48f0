/*
 * Forwards each checkbox toggle in a multi-choice list to the owner's callback with the dialog
 * tag, the "params" argument bundle, the item index and its new checked state.
 */
package app.dialog;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final ChoiceListDialog owner;

    MultiChoiceListener(ChoiceListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        this.owner.callback.onDialogItemAction(owner.getTag(), owner.getArguments().getBundle("params"), which, isChecked);
    }
}
