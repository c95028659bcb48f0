package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner listener for a RegionTool: the selected position is stored as the region operation
 * index.
 */
class RegionOpSpinnerListener implements AdapterView.OnItemSelectedListener {
    final RegionTool settings;

    RegionOpSpinnerListener(RegionTool settings) {
        this.settings = settings;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection marks the settings as visible before the operation changes.
        if (!settings.visible) { settings.visible = true; }
        settings.regionOp = position;
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
