/*
 * Toggles the spot tool's option section on each click. It flips the SpotTool's viewstateOpt flag,
 * then shows or removes the pressure seekbars, the smoothing checkbox, the two simulate seekbars
 * and the simulate-pressure checkbox, and recolors the label to match.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class SpotOptionToggleListener implements View.OnClickListener {
    final SpotTool panel;
    private final CustomSeekbar pressMinSeekbar;
    private final CustomSeekbar pressMaxSeekbar;
    private final CustomSeekbar pressCurveSeekbar;
    private final CheckBox smoothingBox;
    private final CustomSeekbar simulateStartSeekbar;
    private final CustomSeekbar simulateEndSeekbar;
    private final CheckBox simulatePressureBox;
    private final TextView labelView;

    SpotOptionToggleListener(SpotTool panel, CustomSeekbar pressMinSeekbar, CustomSeekbar pressMaxSeekbar, CustomSeekbar pressCurveSeekbar, CheckBox smoothingBox, CustomSeekbar simulateStartSeekbar, CustomSeekbar simulateEndSeekbar, CheckBox simulatePressureBox, TextView labelView) {
        this.panel = panel;
        this.pressMinSeekbar = pressMinSeekbar;
        this.pressMaxSeekbar = pressMaxSeekbar;
        this.pressCurveSeekbar = pressCurveSeekbar;
        this.smoothingBox = smoothingBox;
        this.simulateStartSeekbar = simulateStartSeekbar;
        this.simulateEndSeekbar = simulateEndSeekbar;
        this.simulatePressureBox = simulatePressureBox;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View clicked) {
        // The assignment inside the condition flips the flag and tests its new value, so true
        // means the section just opened and all seven controls become visible.
        if (panel.viewstateOpt = !panel.viewstateOpt) {
            pressMinSeekbar.setVisibility(View.VISIBLE);
            pressMaxSeekbar.setVisibility(View.VISIBLE);
            pressCurveSeekbar.setVisibility(View.VISIBLE);
            smoothingBox.setVisibility(View.VISIBLE);
            simulateStartSeekbar.setVisibility(View.VISIBLE);
            simulateEndSeekbar.setVisibility(View.VISIBLE);
            simulatePressureBox.setVisibility(View.VISIBLE);
            labelView.setTextColor(0xFFCCCCCC); //open
        } else {
            // GONE drops all seven controls from the layout so the panel shrinks; adding a control
            // to this section means adding it to both branches.
            pressMinSeekbar.setVisibility(View.GONE);
            pressMaxSeekbar.setVisibility(View.GONE);
            pressCurveSeekbar.setVisibility(View.GONE);
            smoothingBox.setVisibility(View.GONE);
            simulateStartSeekbar.setVisibility(View.GONE);
            simulateEndSeekbar.setVisibility(View.GONE);
            simulatePressureBox.setVisibility(View.GONE);
            labelView.setTextColor(0xFFFFFFFF); //closed
        }
    }
}
