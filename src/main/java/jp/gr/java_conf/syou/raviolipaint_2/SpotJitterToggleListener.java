/*
 * Toggles the spot tool's jitter section on each click. It flips the SpotTool's viewstateJitter
 * flag, then shows or removes the four jitter seekbars and recolors the label to match.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.TextView;

class SpotJitterToggleListener implements View.OnClickListener {
    final SpotTool panel;
    private final CustomSeekbar jitterSeekbar;
    private final CustomSeekbar jitterRadiusSeekbar;
    private final CustomSeekbar jitterDensitySeekbar;
    private final CustomSeekbar jitterRotateSeekbar;
    private final TextView labelView;

    SpotJitterToggleListener(SpotTool panel, CustomSeekbar jitterSeekbar, CustomSeekbar jitterRadiusSeekbar, CustomSeekbar jitterDensitySeekbar, CustomSeekbar jitterRotateSeekbar, TextView labelView) {
        this.panel = panel;
        this.jitterSeekbar = jitterSeekbar;
        this.jitterRadiusSeekbar = jitterRadiusSeekbar;
        this.jitterDensitySeekbar = jitterDensitySeekbar;
        this.jitterRotateSeekbar = jitterRotateSeekbar;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View clicked) {
        // The assignment inside the condition flips the flag and tests its new value, so true
        // means the section just opened.
        if (panel.viewstateJitter = !panel.viewstateJitter) {
            jitterSeekbar.setVisibility(View.VISIBLE);
            jitterRadiusSeekbar.setVisibility(View.VISIBLE);
            jitterDensitySeekbar.setVisibility(View.VISIBLE);
            jitterRotateSeekbar.setVisibility(View.VISIBLE);
            labelView.setTextColor(0xFFCCCCCC); //open
        } else {
            // GONE removes the seekbars from the layout so the panel shrinks; the seekbars in both
            // branches must stay in step.
            jitterSeekbar.setVisibility(View.GONE);
            jitterRadiusSeekbar.setVisibility(View.GONE);
            jitterDensitySeekbar.setVisibility(View.GONE);
            jitterRotateSeekbar.setVisibility(View.GONE);
            labelView.setTextColor(0xFFFFFFFF); //closed
        }
    }
}
