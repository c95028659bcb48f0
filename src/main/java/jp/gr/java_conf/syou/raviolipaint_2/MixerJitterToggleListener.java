/*
 * Click handler for the jitter section label. Each click flips the owner's viewJitter flag and
 * then shows or hides the section's four seekbars from that new value. The label is light gray
 * while the section is open and white while it is collapsed.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Toggles visibility of the jitter section controls.
 */
class MixerJitterToggleListener implements View.OnClickListener {
    final MixerTool owner;
    private final CustomSeekbar seekbar1;
    private final CustomSeekbar seekbar2;
    private final CustomSeekbar seekbar3;
    private final CustomSeekbar seekbar4;
    private final TextView label;

    MixerJitterToggleListener(MixerTool owner, CustomSeekbar seekbar1, CustomSeekbar seekbar2,
                                 CustomSeekbar seekbar3, CustomSeekbar seekbar4, TextView label) {
        this.owner = owner;
        this.seekbar1 = seekbar1;
        this.seekbar2 = seekbar2;
        this.seekbar3 = seekbar3;
        this.seekbar4 = seekbar4;
        this.label = label;
    }

    @Override
    public void onClick(final View v) {
        // The flag, not the seekbars' current visibility, decides whether the section opens or
        // closes.
        owner.viewJitter = !owner.viewJitter;
        if (owner.viewJitter) {
            seekbar1.setVisibility(View.VISIBLE);
            seekbar2.setVisibility(View.VISIBLE);
            seekbar3.setVisibility(View.VISIBLE);
            seekbar4.setVisibility(View.VISIBLE);
            label.setTextColor(Color.LTGRAY);
        } else {
            // GONE takes the seekbars out of layout entirely, so the panel collapses instead of
            // leaving blank space.
            seekbar1.setVisibility(View.GONE);
            seekbar2.setVisibility(View.GONE);
            seekbar3.setVisibility(View.GONE);
            seekbar4.setVisibility(View.GONE);
            label.setTextColor(Color.WHITE);
        }
    }
}
