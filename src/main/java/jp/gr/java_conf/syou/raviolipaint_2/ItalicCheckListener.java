/*
 * Handles the italic toggle: it shows the forced-italic checkbox only while italic is on, stores
 * the choice in the text settings and redraws the screen.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

class ItalicCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TextTool textTool;
    private final CheckBox italicBox;

    ItalicCheckListener(TextTool textTool, CheckBox italicBox) {
        this.textTool = textTool;
        this.italicBox = italicBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        italicBox.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        textTool.settings.setItalic(isChecked);
        // With no activity or screen, the settings still change and only the redraw is skipped.
        if (textTool.controller.getActivity() != null && textTool.controller.getActivity().getScreen() != null) {
            textTool.controller.getActivity().getScreen().invalidate();
        }
    }
}
