package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Toggles the SpotTool group tracked by viewstateOpt, covering five seekbars and two checkboxes.
 */
class SpotOptionToggleListener implements View.OnClickListener {
    final SpotTool panel;
    private final CustomSeekbar sizeSeekbar;
    private final CustomSeekbar scaleSeekbar;
    private final CustomSeekbar offsetSeekbar;
    private final CheckBox enableBox;
    private final CustomSeekbar rangeSeekbar;
    private final CustomSeekbar spreadSeekbar;
    private final CheckBox flagBox;
    private final TextView labelView;

    SpotOptionToggleListener(SpotTool panel, CustomSeekbar sizeSeekbar, CustomSeekbar scaleSeekbar, CustomSeekbar offsetSeekbar, CheckBox enableBox, CustomSeekbar rangeSeekbar, CustomSeekbar spreadSeekbar, CheckBox flagBox, TextView labelView) {
        this.panel = panel;
        this.sizeSeekbar = sizeSeekbar;
        this.scaleSeekbar = scaleSeekbar;
        this.offsetSeekbar = offsetSeekbar;
        this.enableBox = enableBox;
        this.rangeSeekbar = rangeSeekbar;
        this.spreadSeekbar = spreadSeekbar;
        this.flagBox = flagBox;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View clicked) {
        // Flips viewstateOpt in place, and the new value picks the branch. GONE removes the hidden
        // controls from layout so the panel shrinks.
        if (panel.viewstateOpt = !panel.viewstateOpt) {
            sizeSeekbar.setVisibility(View.VISIBLE);
            scaleSeekbar.setVisibility(View.VISIBLE);
            offsetSeekbar.setVisibility(View.VISIBLE);
            enableBox.setVisibility(View.VISIBLE);
            rangeSeekbar.setVisibility(View.VISIBLE);
            spreadSeekbar.setVisibility(View.VISIBLE);
            flagBox.setVisibility(View.VISIBLE);
            labelView.setTextColor(0xFFCCCCCC); //open
        } else {
            sizeSeekbar.setVisibility(View.GONE);
            scaleSeekbar.setVisibility(View.GONE);
            offsetSeekbar.setVisibility(View.GONE);
            enableBox.setVisibility(View.GONE);
            rangeSeekbar.setVisibility(View.GONE);
            spreadSeekbar.setVisibility(View.GONE);
            flagBox.setVisibility(View.GONE);
            labelView.setTextColor(0xFFFFFFFF); //closed
        }
    }
}
