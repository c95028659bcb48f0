/*
 * Click handler for the option section label. Each click flips the owner's viewOption flag and
 * then shows or hides three seekbars and a checkbox from that new value. The label is light gray
 * while the section is open and white while it is collapsed.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Toggles visibility of the option section controls.
 */
class MixerOptionToggleListener implements View.OnClickListener {
    final MixerTool owner;
    private final CustomSeekbar seekbar1;
    private final CustomSeekbar seekbar2;
    private final CustomSeekbar seekbar3;
    private final CheckBox checkBox;
    private final TextView label;

    MixerOptionToggleListener(MixerTool owner, CustomSeekbar seekbar1, CustomSeekbar seekbar2,
                                      CustomSeekbar seekbar3, CheckBox checkBox, TextView label) {
        this.owner = owner;
        this.seekbar1 = seekbar1;
        this.seekbar2 = seekbar2;
        this.seekbar3 = seekbar3;
        this.checkBox = checkBox;
        this.label = label;
    }

    @Override
    public void onClick(final View v) {
        // The flag alone decides the outcome, so it must stay in step with the controls'
        // visibility.
        owner.viewOption = !owner.viewOption;
        if (owner.viewOption) {
            seekbar1.setVisibility(View.VISIBLE);
            seekbar2.setVisibility(View.VISIBLE);
            seekbar3.setVisibility(View.VISIBLE);
            // The checkbox is grouped with the seekbars, so it appears and disappears with them.
            checkBox.setVisibility(View.VISIBLE);
            label.setTextColor(Color.LTGRAY);
        } else {
            seekbar1.setVisibility(View.GONE);
            seekbar2.setVisibility(View.GONE);
            seekbar3.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            label.setTextColor(Color.WHITE);
        }
    }
}
