/*
 * Handles OK in the text input dialog by passing the entered text to MainActivity.onTextEntered,
 * together with the fragment's tag, the "dialogId" argument and the caller's "tag" argument, then
 * closing the dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import jp.gr.java_conf.syou.raviolipaint_2.MainActivity;

class TextInputConfirmListener implements DialogInterface.OnClickListener {
    final TextInputDialog dialog;
    private final EditText textField;

    TextInputConfirmListener(TextInputDialog dialog, EditText textField) {
        this.dialog = dialog;
        this.textField = textField;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        Editable editable = textField.getEditableText();
        String name = editable.toString();
        // Reads 0 when no "dialogId" was stored.
        int dialogId = dialog.getArguments().getInt("dialogId");
        if (dialog.getActivity() instanceof MainActivity) {
            ((MainActivity) dialog.getActivity()).onTextEntered(
                    dialog.getTag(), name, dialogId,
                    dialog.getArguments().getString("tag"));
        }
        // Closes even when the host is not MainActivity and nothing was delivered.
        dialog.dismiss();
    }
}
