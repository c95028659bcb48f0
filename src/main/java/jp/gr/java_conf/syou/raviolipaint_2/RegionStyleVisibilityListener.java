/*
 * When a region style is picked in the spinner, stores it on the RegionTool, marks the tool
 * visible, and shows the bucket mode box with the expansion and threshold seekbars only for style
 * 3. Other styles hide them with GONE, so they also free their space in the layout.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

class RegionStyleVisibilityListener implements AdapterView.OnItemSelectedListener {
    final RegionTool tool;
    private final CheckBox bucketModeBox;
    private final CustomSeekbar expansionSeekbar;
    private final CustomSeekbar thresholdSeekbar;

    RegionStyleVisibilityListener(RegionTool tool, CheckBox bucketModeBox, CustomSeekbar expansionSeekbar, CustomSeekbar thresholdSeekbar) {
        this.tool = tool;
        this.bucketModeBox = bucketModeBox;
        this.expansionSeekbar = expansionSeekbar;
        this.thresholdSeekbar = thresholdSeekbar;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!tool.visible) { tool.visible = true; }
        // The spinner position is used directly as the style number, so the order of the spinner
        // entries decides each style's number.
        tool.regionStyle = position;
        //only style 3 shows the extra controls
        if (tool.regionStyle == 3) {
            bucketModeBox.setVisibility(View.VISIBLE);
            expansionSeekbar.setVisibility(View.VISIBLE);
            thresholdSeekbar.setVisibility(View.VISIBLE);
        } else {
            bucketModeBox.setVisibility(View.GONE);
            expansionSeekbar.setVisibility(View.GONE);
            thresholdSeekbar.setVisibility(View.GONE);
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
