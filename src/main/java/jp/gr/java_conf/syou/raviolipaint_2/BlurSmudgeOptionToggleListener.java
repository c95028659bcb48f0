/*
 * Toggles the options section of the blur-and-smudge panel. BlurSmudgeTool.addControls creates
 * this listener with the same four controls and heading, and applies the saved optionsVisible
 * once, hiding the controls and coloring the heading white when it is false. Each click here then
 * flips the flag and repeats that work in either direction. Because getParams saves optionsVisible
 * as viewstate_opt, the open state chosen here is kept with the tool's other settings.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Click handler that flips owner.optionsVisible and shows or hides the pressure and smoothing
 * controls to match.
 */
class BlurSmudgeOptionToggleListener implements View.OnClickListener {

    final BlurSmudgeTool owner;
    private final CustomSeekbar pressMinBar;
    private final CustomSeekbar pressMaxBar;
    private final CustomSeekbar pressCurveBar;
    private final CheckBox smoothingCheck;
    /** 見出しのラベル */
    private final TextView labelView;

    /** コンストラクタ */
    BlurSmudgeOptionToggleListener(BlurSmudgeTool owner, CustomSeekbar pressMinBar, CustomSeekbar pressMaxBar, CustomSeekbar pressCurveBar, CheckBox smoothingCheck, TextView labelView) {
        this.owner = owner;
        this.pressMinBar = pressMinBar;
        this.pressMaxBar = pressMaxBar;
        this.pressCurveBar = pressCurveBar;
        this.smoothingCheck = smoothingCheck;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View v) {
        // Flip first; the branches below mirror the initial setup in addControls, so the two must
        // change together.
        owner.optionsVisible = !owner.optionsVisible;
        if (owner.optionsVisible) {
            pressMinBar.setVisibility(android.view.View.VISIBLE);
            pressMaxBar.setVisibility(android.view.View.VISIBLE);
            pressCurveBar.setVisibility(android.view.View.VISIBLE);
            smoothingCheck.setVisibility(android.view.View.VISIBLE);
            labelView.setTextColor(Color.LTGRAY);
        } else {
            pressMinBar.setVisibility(android.view.View.GONE);
            pressMaxBar.setVisibility(android.view.View.GONE);
            pressCurveBar.setVisibility(android.view.View.GONE);
            smoothingCheck.setVisibility(android.view.View.GONE);
            labelView.setTextColor(Color.WHITE);
        }
    }
}
