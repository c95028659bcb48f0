/*
 * Click handler that empties the text tool's text, shows the literal "NULL" in the given label,
 * and invalidates the screen so it redraws. The invalidate step is skipped when there is no
 * activity or screen.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.TextView;

class ClearTextClickListener implements View.OnClickListener {

    final TextTool owner;
    private final TextView label;

    ClearTextClickListener(TextTool editor, TextView label) {
        owner = editor;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        label.setText("NULL");
        owner.settings.setText("");
        if (owner.controller.getActivity() != null && owner.controller.getActivity().getScreen() != null) {
            owner.controller.getActivity().getScreen().invalidate();
        }
    }
}
