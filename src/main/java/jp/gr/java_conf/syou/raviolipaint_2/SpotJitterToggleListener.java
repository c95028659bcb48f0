package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.TextView;

/**
 * Toggles the SpotTool group tracked by viewstateJitter, showing or hiding its four seekbars.
 */
class SpotJitterToggleListener implements View.OnClickListener {
    final SpotTool panel;
    private final CustomSeekbar sizeSeekbar;
    private final CustomSeekbar scaleSeekbar;
    private final CustomSeekbar offsetSeekbar;
    private final CustomSeekbar rangeSeekbar;
    private final TextView labelView;

    SpotJitterToggleListener(SpotTool panel, CustomSeekbar sizeSeekbar, CustomSeekbar scaleSeekbar, CustomSeekbar offsetSeekbar, CustomSeekbar rangeSeekbar, TextView labelView) {
        this.panel = panel;
        this.sizeSeekbar = sizeSeekbar;
        this.scaleSeekbar = scaleSeekbar;
        this.offsetSeekbar = offsetSeekbar;
        this.rangeSeekbar = rangeSeekbar;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View clicked) {
        // Flips viewstateJitter in place, and the new value picks the branch.
        if (panel.viewstateJitter = !panel.viewstateJitter) {
            sizeSeekbar.setVisibility(View.VISIBLE);
            scaleSeekbar.setVisibility(View.VISIBLE);
            offsetSeekbar.setVisibility(View.VISIBLE);
            rangeSeekbar.setVisibility(View.VISIBLE);
            labelView.setTextColor(0xFFCCCCCC); //open
        } else {
            sizeSeekbar.setVisibility(View.GONE);
            scaleSeekbar.setVisibility(View.GONE);
            offsetSeekbar.setVisibility(View.GONE);
            rangeSeekbar.setVisibility(View.GONE);
            labelView.setTextColor(0xFFFFFFFF); //closed
        }
    }
}
