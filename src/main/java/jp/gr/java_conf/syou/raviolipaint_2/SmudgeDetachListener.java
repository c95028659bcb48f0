/*
 * Undoes the wiring that SmudgeTool.addControls sets up. When the inflated panel leaves the
 * window, it unregisters itself and clears the click listener on the options title. It also clears
 * the listeners of all seven seekbars, both active checkboxes and the path-style spinner, so none
 * of them can call back into the SmudgeTool afterward.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

class SmudgeDetachListener implements View.OnAttachStateChangeListener {
    final SmudgeTool tool;
    private final TextView optionsTitle;
    private final CustomSeekbar radiusSeekbar;
    private final CustomSeekbar intervalSeekbar;
    private final CustomSeekbar pressMinSeekbar;
    private final CustomSeekbar pressMaxSeekbar;
    private final CustomSeekbar pressCurveSeekbar;
    private final CustomSeekbar densitySeekbar;
    private final CustomSeekbar hardnessSeekbar;
    private final CheckBox pressDensityBox;
    private final CheckBox smoothingBox;
    private final Spinner pathStyleSpinner;

    SmudgeDetachListener(SmudgeTool tool, TextView optionsTitle, CustomSeekbar radiusSeekbar, CustomSeekbar intervalSeekbar, CustomSeekbar pressMinSeekbar, CustomSeekbar pressMaxSeekbar, CustomSeekbar pressCurveSeekbar, CustomSeekbar densitySeekbar, CustomSeekbar hardnessSeekbar, CheckBox pressDensityBox, CheckBox smoothingBox, Spinner pathStyleSpinner) {
        this.tool = tool;
        this.optionsTitle = optionsTitle;
        this.radiusSeekbar = radiusSeekbar;
        this.intervalSeekbar = intervalSeekbar;
        this.pressMinSeekbar = pressMinSeekbar;
        this.pressMaxSeekbar = pressMaxSeekbar;
        this.pressCurveSeekbar = pressCurveSeekbar;
        this.densitySeekbar = densitySeekbar;
        this.hardnessSeekbar = hardnessSeekbar;
        this.pressDensityBox = pressDensityBox;
        this.smoothingBox = smoothingBox;
        this.pathStyleSpinner = pathStyleSpinner;
    }

    @Override
    public void onViewAttachedToWindow(View v) { }
    @Override
    public void onViewDetachedFromWindow(View v) {
        // Unregistering first keeps this from running again if the same view is later re-attached
        // and detached.
        v.removeOnAttachStateChangeListener(this);
        // Each control here matches one that addControls gives a listener; the press-size checkbox
        // gets none there, so it is not listed.
        optionsTitle.setOnClickListener(null);
        radiusSeekbar.setListener(null);
        intervalSeekbar.setListener(null);
        pressMinSeekbar.setListener(null);
        pressMaxSeekbar.setListener(null);
        pressCurveSeekbar.setListener(null);
        densitySeekbar.setListener(null);
        hardnessSeekbar.setListener(null);
        pressDensityBox.setOnCheckedChangeListener(null);
        smoothingBox.setOnCheckedChangeListener(null);
        // A listener added in addControls needs a matching null here, or the widget keeps the tool
        // reachable.
        pathStyleSpinner.setOnItemSelectedListener(null);
    }
}
