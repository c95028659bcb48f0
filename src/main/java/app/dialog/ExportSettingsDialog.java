/*
 * Builds the export dialog: a file name field seeded from the "output_name" argument and limited
 * by FilenameInputFilter, a format spinner, and OK and Cancel buttons. newInstance fills the
 * arguments. OK hands the field and spinner to ExportConfirmListener, which reads them only when
 * pressed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import jp.gr.java_conf.syou.raviolipaint_2.R;

public class ExportSettingsDialog extends DialogFragment {
    public ExportSettingsDialog() {
    }

    public static ExportSettingsDialog newInstance(
            String filename, int width, boolean keepLayers, boolean jpg) {
        ExportSettingsDialog d = new ExportSettingsDialog();
        Bundle args = new Bundle();
        args.putString("output_name", filename);
        args.putBoolean("output_format", jpg);
        d.setArguments(args);
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // ダイアログのレイアウトを読み込む
        LayoutInflater factory = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_export_settings, null, false);

        final EditText textField = (EditText) view.findViewById(R.id.dialog_export_filename);
        String outputFileName = args.getString("output_name");
        // A null name leaves the field as the layout defines it.
        if (outputFileName != null) {
            textField.setText(outputFileName);
        }
        // Installed after setText, so the seeded name is kept as given and only later edits pass
        // the filter. setFilters also replaces any filters the layout set.
        textField.setFilters(new InputFilter[] {
            new FilenameInputFilter()
        });
        // Its selection is read by position when OK is pressed; this dialog does not set it.
        final Spinner formatSpinner = (Spinner) view.findViewById(R.id.spinner1);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.action_export_settings)
                .setPositiveButton(android.R.string.ok,
                        new ExportConfirmListener(this, textField, formatSpinner))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
