/*
 * Toggles the spot tool's tip section on each click. It flips the SpotTool's viewstateTip flag,
 * then shows or removes the radius, density, flattening and rotate seekbars and the rotate-lock
 * checkbox, and recolors the label.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class SpotTipToggleListener implements View.OnClickListener {
    final SpotTool panel;
    private final CustomSeekbar minRadiusSeekbar;
    private final CustomSeekbar minDensitySeekbar;
    private final CustomSeekbar flatteningSeekbar;
    private final CustomSeekbar rotateSeekbar;
    private final CheckBox lockRotateBox;
    private final TextView labelView;

    SpotTipToggleListener(SpotTool panel, CustomSeekbar minRadiusSeekbar, CustomSeekbar minDensitySeekbar, CustomSeekbar flatteningSeekbar, CustomSeekbar rotateSeekbar, CheckBox lockRotateBox, TextView labelView) {
        this.panel = panel;
        this.minRadiusSeekbar = minRadiusSeekbar;
        this.minDensitySeekbar = minDensitySeekbar;
        this.flatteningSeekbar = flatteningSeekbar;
        this.rotateSeekbar = rotateSeekbar;
        this.lockRotateBox = lockRotateBox;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View clicked) {
        // The assignment inside the condition flips the flag and tests its new value, so true
        // means the section just opened.
        if (panel.viewstateTip = !panel.viewstateTip) {
            minRadiusSeekbar.setVisibility(View.VISIBLE);
            minDensitySeekbar.setVisibility(View.VISIBLE);
            flatteningSeekbar.setVisibility(View.VISIBLE);
            rotateSeekbar.setVisibility(View.VISIBLE);
            lockRotateBox.setVisibility(View.VISIBLE);
            labelView.setTextColor(0xFFCCCCCC); //open
        } else {
            // GONE removes the controls from the layout; both branches must list the same five
            // controls.
            minRadiusSeekbar.setVisibility(View.GONE);
            minDensitySeekbar.setVisibility(View.GONE);
            flatteningSeekbar.setVisibility(View.GONE);
            rotateSeekbar.setVisibility(View.GONE);
            lockRotateBox.setVisibility(View.GONE);
            labelView.setTextColor(0xFFFFFFFF); //closed
        }
    }
}
