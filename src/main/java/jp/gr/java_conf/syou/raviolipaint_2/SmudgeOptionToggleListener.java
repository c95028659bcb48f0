/*
 * Toggles the smudge tool's advanced options on each click. It flips the tool's optionsVisible
 * flag, then shows or removes the pressure seekbars and the smoothing checkbox and recolors the
 * title to match.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class SmudgeOptionToggleListener implements View.OnClickListener {
    final SmudgeTool tool;
    private final CustomSeekbar pressMinSeekbar;
    private final CustomSeekbar pressMaxSeekbar;
    private final CustomSeekbar pressCurveSeekbar;
    private final CheckBox smoothingBox;
    private final TextView optionsTitle;

    SmudgeOptionToggleListener(SmudgeTool tool, CustomSeekbar pressMinSeekbar, CustomSeekbar pressMaxSeekbar, CustomSeekbar pressCurveSeekbar, CheckBox smoothingBox, TextView optionsTitle) {
        this.tool = tool;
        this.pressMinSeekbar = pressMinSeekbar;
        this.pressMaxSeekbar = pressMaxSeekbar;
        this.pressCurveSeekbar = pressCurveSeekbar;
        this.smoothingBox = smoothingBox;
        this.optionsTitle = optionsTitle;
    }

    @Override
    public void onClick(View v) {
        // The assignment inside the condition flips the flag and tests its new value, so true
        // means the options just opened.
        if (tool.optionsVisible = !tool.optionsVisible) {
            pressMinSeekbar.setVisibility(View.VISIBLE);
            pressMaxSeekbar.setVisibility(View.VISIBLE);
            pressCurveSeekbar.setVisibility(View.VISIBLE);
            smoothingBox.setVisibility(View.VISIBLE);
            optionsTitle.setTextColor(0xFFCCCCCC); //open
        } else {
            // GONE rather than INVISIBLE drops these controls from the layout so the panel
            // shrinks; keep this list in step with the initial state set in addControls.
            pressMinSeekbar.setVisibility(View.GONE);
            pressMaxSeekbar.setVisibility(View.GONE);
            pressCurveSeekbar.setVisibility(View.GONE);
            smoothingBox.setVisibility(View.GONE);
            optionsTitle.setTextColor(0xFFFFFFFF); //closed
        }
    }
}
