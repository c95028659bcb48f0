/*
 * Handles OK in the export settings dialog: reads the typed name and the format spinner's
 * position, passes both to MainActivity.exportFile, then closes the dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Spinner;

import jp.gr.java_conf.syou.raviolipaint_2.MainActivity;

class ExportConfirmListener implements DialogInterface.OnClickListener {
    private final EditText textField;
    private final Spinner formatSpinner;
    final ExportSettingsDialog dialog;

    ExportConfirmListener(ExportSettingsDialog dialog, EditText textField, Spinner formatSpinner) {
        this.dialog = dialog;
        this.textField = textField;
        this.formatSpinner = formatSpinner;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        // Stays null when the field has no editable text, and is passed on as null.
        String name = null;
        Editable editable = textField.getEditableText();
        if (editable != null) {
            name = editable.toString();
        }
        // A host other than MainActivity gets no export, but the dialog still closes.
        if (dialog.getActivity() instanceof MainActivity) {
            ((MainActivity) dialog.getActivity()).exportFile(
                    name, formatSpinner.getSelectedItemPosition());
        }
        dialog.dismiss();
    }
}
