/*
 * Opens a text input dialog, seeded with the text tool's current string, when the edit button is
 * clicked.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.FragmentManager;
import android.view.View;

import app.dialog.TextInputDialog;

class EditTextListener implements View.OnClickListener {
    final TextTool textTool;

    EditTextListener(TextTool textTool) {
        this.textTool = textTool;
    }

    @Override
    public void onClick(View view) {
        // getActivity can return null; in that case no dialog is shown and the click is ignored.
        MainActivity activity = textTool.controller.getActivity();
        if (activity != null) {
            FragmentManager manager = activity.getFragmentManager();
            // The title and hint come from string resources, and the prefilled value is
            // settings.getText(), so the dialog opens on the text being rendered.
            TextInputDialog textInputDialog = TextInputDialog.newInstance(
                    activity.getString(R.string.action_settings),
                    activity.getString(R.string.text_renderer_input_here),
                    0, "edit_text_tool_string", false, textTool.settings.getText());
            textInputDialog.show(manager, "edit_text_tool_string");
        }
    }
}
