/*
 * Click handler for the tip section label. Each click flips the owner's viewTip flag and then
 * shows or hides four seekbars and a checkbox from that new value. The label is light gray while
 * the section is open and white while it is collapsed.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Toggles visibility of the tip section controls.
 */
class MixerTipToggleListener implements View.OnClickListener {
    final MixerTool owner;
    private final CustomSeekbar seekbar1;
    private final CustomSeekbar seekbar2;
    private final CustomSeekbar seekbar3;
    private final CustomSeekbar seekbar4;
    private final CheckBox checkBox;
    private final TextView label;

    MixerTipToggleListener(MixerTool owner, CustomSeekbar seekbar1, CustomSeekbar seekbar2,
                                 CustomSeekbar seekbar3, CustomSeekbar seekbar4,
                                 CheckBox checkBox, TextView label) {
        this.owner = owner;
        this.seekbar1 = seekbar1;
        this.seekbar2 = seekbar2;
        this.seekbar3 = seekbar3;
        this.seekbar4 = seekbar4;
        this.checkBox = checkBox;
        this.label = label;
    }

    @Override
    public void onClick(final View v) {
        // The flag, not the controls' current visibility, decides whether the section opens or
        // closes.
        owner.viewTip = !owner.viewTip;
        if (owner.viewTip) {
            seekbar1.setVisibility(View.VISIBLE);
            seekbar2.setVisibility(View.VISIBLE);
            seekbar3.setVisibility(View.VISIBLE);
            seekbar4.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            label.setTextColor(Color.LTGRAY);
        } else {
            // GONE removes all five controls from layout, so the panel collapses without blank
            // space.
            seekbar1.setVisibility(View.GONE);
            seekbar2.setVisibility(View.GONE);
            seekbar3.setVisibility(View.GONE);
            seekbar4.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            label.setTextColor(Color.WHITE);
        }
    }
}
