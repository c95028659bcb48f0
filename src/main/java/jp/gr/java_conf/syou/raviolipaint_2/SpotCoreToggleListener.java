/*
 * Each click inverts panel.viewstateCore and applies the result to the four seekbars, two
 * spinners, checkbox and frame passed in, then recolours the label. The listener keeps no state of
 * its own; the flag lives on the SpotTool, so other code that reads viewstateCore sees the same
 * open or closed state. Hidden controls use GONE, so they collapse.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Toggles the SpotTool group tracked by viewstateCore, showing or hiding its controls.
 */
class SpotCoreToggleListener implements View.OnClickListener {
    final SpotTool panel;
    private final CustomSeekbar radiusSeekbar;
    private final CustomSeekbar densitySeekbar;
    private final CustomSeekbar hardnessSeekbar;
    private final CustomSeekbar intervalSeekbar;
    private final Spinner blendModeSpinner;
    private final Spinner pathStyleSpinner;
    private final CheckBox incrementalBox;
    private final View frame;
    private final TextView labelView;

    SpotCoreToggleListener(SpotTool panel, CustomSeekbar radiusSeekbar, CustomSeekbar densitySeekbar, CustomSeekbar hardnessSeekbar, CustomSeekbar intervalSeekbar, Spinner blendModeSpinner, Spinner pathStyleSpinner, CheckBox incrementalBox, View frame, TextView labelView) {
        this.panel = panel;
        this.radiusSeekbar = radiusSeekbar;
        this.densitySeekbar = densitySeekbar;
        this.hardnessSeekbar = hardnessSeekbar;
        this.intervalSeekbar = intervalSeekbar;
        this.blendModeSpinner = blendModeSpinner;
        this.pathStyleSpinner = pathStyleSpinner;
        this.incrementalBox = incrementalBox;
        this.frame = frame;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View clicked) {
        // Flips viewstateCore in place, and the new value picks the branch.
        int visibility = (panel.viewstateCore = !panel.viewstateCore) ? View.VISIBLE : View.GONE;
        // The same value goes to every control, so they open and close together; starting from
        // false, the first click shows them.
        radiusSeekbar.setVisibility(visibility);
        densitySeekbar.setVisibility(visibility);
        hardnessSeekbar.setVisibility(visibility);
        intervalSeekbar.setVisibility(visibility);
        blendModeSpinner.setVisibility(visibility);
        pathStyleSpinner.setVisibility(visibility);
        incrementalBox.setVisibility(visibility);
        frame.setVisibility(visibility);
        // Read after the flip, so the label colour matches the visibility just applied.
        labelView.setTextColor(panel.viewstateCore ? 0xFFCCCCCC : 0xFFFFFFFF); //open : closed
    }
}
