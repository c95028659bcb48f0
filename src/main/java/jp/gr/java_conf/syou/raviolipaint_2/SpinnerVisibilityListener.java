package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

/**
 * Spinner listener for a RegionTool's style, which also shows or hides the three extra controls
 * for that style.
 */
class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {
    final RegionTool settings;
    private final CheckBox checkBox;
    private final CustomSeekbar firstSeekbar;
    private final CustomSeekbar secondSeekbar;

    SpinnerVisibilityListener(RegionTool settings, CheckBox checkBox, CustomSeekbar firstSeekbar, CustomSeekbar secondSeekbar) {
        this.settings = settings;
        this.checkBox = checkBox;
        this.firstSeekbar = firstSeekbar;
        this.secondSeekbar = secondSeekbar;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!settings.visible) { settings.visible = true; }
        settings.regionStyle = position;
        //only style 3 shows the extra controls
        if (settings.regionStyle == 3) {
            checkBox.setVisibility(View.VISIBLE);
            firstSeekbar.setVisibility(View.VISIBLE);
            secondSeekbar.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            firstSeekbar.setVisibility(View.GONE);
            secondSeekbar.setVisibility(View.GONE);
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
