/*
 * Click handler for the mixing section label. Each click flips the owner's viewMixer flag and then
 * shows or hides the section's three seekbars from that new value. The label is light gray while
 * the section is open and white while it is collapsed.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Toggles visibility of the mixer section controls.
 */
class MixerMixingToggleListener implements View.OnClickListener {
    final MixerTool owner;
    private final CustomSeekbar seekbar1;
    private final CustomSeekbar seekbar2;
    private final CustomSeekbar seekbar3;
    private final TextView label;

    MixerMixingToggleListener(MixerTool owner, CustomSeekbar seekbar1, CustomSeekbar seekbar2,
                                   CustomSeekbar seekbar3, TextView label) {
        this.owner = owner;
        this.seekbar1 = seekbar1;
        this.seekbar2 = seekbar2;
        this.seekbar3 = seekbar3;
        this.label = label;
    }

    @Override
    public void onClick(final View v) {
        // The flag alone decides the outcome, so it must stay in step with the seekbars'
        // visibility.
        owner.viewMixer = !owner.viewMixer;
        if (owner.viewMixer) {
            seekbar1.setVisibility(View.VISIBLE);
            seekbar2.setVisibility(View.VISIBLE);
            seekbar3.setVisibility(View.VISIBLE);
            label.setTextColor(Color.LTGRAY);
        } else {
            seekbar1.setVisibility(View.GONE);
            seekbar2.setVisibility(View.GONE);
            seekbar3.setVisibility(View.GONE);
            label.setTextColor(Color.WHITE);
        }
    }
}
