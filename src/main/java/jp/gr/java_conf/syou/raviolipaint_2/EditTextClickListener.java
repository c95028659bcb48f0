/*
 * Click handler that opens a text input dialog prefilled with the text tool's current text, with
 * its title and message taken from string resources. Nothing happens while the controller has no
 * activity.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.FragmentManager;
import android.view.View;
import app.dialog.TextInputDialog;

class EditTextClickListener implements View.OnClickListener {

    final TextTool owner;

    EditTextClickListener(TextTool editor) {
        owner = editor;
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = owner.controller.getActivity();
        if (activity != null) {
            final FragmentManager manager = activity.getFragmentManager();
            String title = activity.getString(R.string.action_settings);
            String message = activity.getString(R.string.text_renderer_input_here);
            // The same tag string is passed both into the dialog and as the fragment manager tag
            // it is shown under.
            String tag = "edit_text_tool_string";
            TextInputDialog.newInstance(title, message, 0, tag, false, owner.settings.getText()).show(manager, tag);
        }
    }
}
