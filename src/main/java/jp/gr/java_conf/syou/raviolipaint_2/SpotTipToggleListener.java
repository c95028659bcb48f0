package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Toggles the SpotTool group tracked by viewstateTip; the flag is flipped and its new value
 * decides visibility.
 */
class SpotTipToggleListener implements View.OnClickListener {
    final SpotTool panel;
    private final CustomSeekbar widthSeekbar;
    private final CustomSeekbar heightSeekbar;
    private final CustomSeekbar offsetSeekbar;
    private final CustomSeekbar spreadSeekbar;
    private final CheckBox enableBox;
    private final TextView labelView;

    SpotTipToggleListener(SpotTool panel, CustomSeekbar widthSeekbar, CustomSeekbar heightSeekbar, CustomSeekbar offsetSeekbar, CustomSeekbar spreadSeekbar, CheckBox enableBox, TextView labelView) {
        this.panel = panel;
        this.widthSeekbar = widthSeekbar;
        this.heightSeekbar = heightSeekbar;
        this.offsetSeekbar = offsetSeekbar;
        this.spreadSeekbar = spreadSeekbar;
        this.enableBox = enableBox;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View clicked) {
        // This is an assignment, not a comparison: the flag flips, then the branch follows its new
        // value. The light grey colour marks an open group and white a closed one.
        if (panel.viewstateTip = !panel.viewstateTip) {
            widthSeekbar.setVisibility(View.VISIBLE);
            heightSeekbar.setVisibility(View.VISIBLE);
            offsetSeekbar.setVisibility(View.VISIBLE);
            spreadSeekbar.setVisibility(View.VISIBLE);
            enableBox.setVisibility(View.VISIBLE);
            labelView.setTextColor(0xFFCCCCCC); //open
        } else {
            widthSeekbar.setVisibility(View.GONE);
            heightSeekbar.setVisibility(View.GONE);
            offsetSeekbar.setVisibility(View.GONE);
            spreadSeekbar.setVisibility(View.GONE);
            enableBox.setVisibility(View.GONE);
            labelView.setTextColor(0xFFFFFFFF); //closed
        }
    }
}
