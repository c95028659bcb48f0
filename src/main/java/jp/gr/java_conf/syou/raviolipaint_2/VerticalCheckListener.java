/*
 * Handles the vertical-text checkbox the same way italic is handled: the force-vertical box is
 * visible only while vertical is on, the flag goes to the text settings, and the screen is
 * redrawn.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

class VerticalCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TextTool textTool;
    private final CheckBox forceVerticalBox;

    VerticalCheckListener(TextTool textTool, CheckBox forceVerticalBox) {
        this.textTool = textTool;
        this.forceVerticalBox = forceVerticalBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Hiding uses GONE, so the force-vertical box frees its layout space.
        forceVerticalBox.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        textTool.settings.setVertical(isChecked);
        if (textTool.controller.getActivity() != null && textTool.controller.getActivity().getScreen() != null) {
            textTool.controller.getActivity().getScreen().invalidate();
        }
    }
}
