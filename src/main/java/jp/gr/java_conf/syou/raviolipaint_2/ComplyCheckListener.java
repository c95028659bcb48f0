/*
 * Keeps the text tool's complied flag in step with the licence checkbox, and enables the done
 * button exactly while the box is checked, so done stays disabled until then.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.widget.Button;
import android.widget.CompoundButton;

class ComplyCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TextTool textTool;
    private final Button complyButton;

    ComplyCheckListener(TextTool textTool, Button complyButton) {
        this.textTool = textTool;
        this.complyButton = complyButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        textTool.complied = isChecked;
        complyButton.setEnabled(textTool.complied);
    }
}
