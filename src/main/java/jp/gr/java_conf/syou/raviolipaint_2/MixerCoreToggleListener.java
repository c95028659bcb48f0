/*
 * Click handler on a section label that shows or hides the mixer's core controls: four seekbars, a
 * spinner and a panel. Each click flips the owner's viewCore flag and then sets all six views from
 * the new value, so the flag and the screen move together. The label is light gray while the
 * section is open and white while it is collapsed.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Toggles visibility of the core section controls.
 */
class MixerCoreToggleListener implements View.OnClickListener {
    final MixerTool owner;
    private final CustomSeekbar seekbar1;
    private final CustomSeekbar seekbar2;
    private final CustomSeekbar seekbar3;
    private final CustomSeekbar seekbar4;
    private final Spinner spinner;
    private final View panel;
    private final TextView label;

    MixerCoreToggleListener(MixerTool owner, CustomSeekbar seekbar1, CustomSeekbar seekbar2,
                            CustomSeekbar seekbar3, CustomSeekbar seekbar4,
                            Spinner spinner, View panel, TextView label) {
        this.owner = owner;
        this.seekbar1 = seekbar1;
        this.seekbar2 = seekbar2;
        this.seekbar3 = seekbar3;
        this.seekbar4 = seekbar4;
        this.spinner = spinner;
        this.panel = panel;
        this.label = label;
    }

    @Override
    public void onClick(final View v) {
        // The flag, not the widgets' current visibility, decides the result, so views shown or
        // hidden elsewhere without updating viewCore follow the flag on the next click.
        owner.viewCore = !owner.viewCore;
        if (owner.viewCore) {
            seekbar1.setVisibility(View.VISIBLE);
            seekbar2.setVisibility(View.VISIBLE);
            seekbar3.setVisibility(View.VISIBLE);
            seekbar4.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            panel.setVisibility(View.VISIBLE);
            label.setTextColor(Color.LTGRAY);
        } else {
            // GONE rather than INVISIBLE removes the controls from layout, so the panel shrinks
            // instead of leaving blank space.
            seekbar1.setVisibility(View.GONE);
            seekbar2.setVisibility(View.GONE);
            seekbar3.setVisibility(View.GONE);
            seekbar4.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            panel.setVisibility(View.GONE);
            label.setTextColor(Color.WHITE);
        }
    }
}
