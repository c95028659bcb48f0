/*
 * Asks for text in an AlertDialog whose only content is an EditText. newInstance packs title,
 * hint, id, tag, line mode and default value into the arguments. onCreateDialog applies them to
 * the field, and TextInputConfirmListener reads the id and tag back when OK is pressed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;

public class TextInputDialog extends DialogFragment {
    public TextInputDialog() {
    }

    /**
     * The hint is stored under the "string" key.
     */
    public static TextInputDialog newInstance(
            String title, String hint, int dialogId, String tag,
            boolean isSingleLine, String defaultValue) {
        TextInputDialog adialog = new TextInputDialog();
        Bundle args = new Bundle();
        args.putString("dialogTitle", title);
        args.putString("string", hint);
        args.putInt("dialogId", dialogId);
        args.putString("tag", tag);
        args.putBoolean("single_line", isSingleLine);
        args.putString("default_string", defaultValue);
        adialog.setArguments(args);
        return adialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final EditText textField = new EditText(getActivity());
        // Single-line is the default when the flag is missing.
        textField.setSingleLine(args.getBoolean("single_line", true));
        String hint = args.getString("string");
        if (hint != null && !hint.isEmpty()) {
            textField.setHint(hint);
        }
        String defaultString = args.getString("default_string", null);
        // A non-empty default is shown fully selected, so typing replaces it.
        if (defaultString != null && !defaultString.isEmpty()) {
            textField.setText(defaultString);
            textField.selectAll();
        }
        // Attached after the default text is set, so seeding the field fires no watcher callbacks.
        textField.addTextChangedListener(new TextInputWatcher(this));
        return new AlertDialog.Builder(getActivity()).setView(textField)
                .setTitle(args.getString("dialogTitle"))
                .setPositiveButton(android.R.string.ok,
                        new TextInputConfirmListener(this, textField))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
