/*
 * When the view it watches leaves the window, it unregisters itself and clears the listeners of
 * the RegionTool's three seekbars, two spinners and bucket-mode checkbox.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

class RegionToolDetachCleaner implements View.OnAttachStateChangeListener {
    final RegionTool tool;
    private final CustomSeekbar densitySeekbar;
    private final CustomSeekbar thresholdSeekbar;
    private final CustomSeekbar expansionSeekbar;
    private final Spinner styleSpinner;
    private final Spinner opSpinner;
    private final CheckBox bucketModeBox;

    RegionToolDetachCleaner(RegionTool tool, CustomSeekbar densitySeekbar, CustomSeekbar thresholdSeekbar, CustomSeekbar expansionSeekbar, Spinner styleSpinner, Spinner opSpinner, CheckBox bucketModeBox) {
        this.tool = tool;
        this.densitySeekbar = densitySeekbar;
        this.thresholdSeekbar = thresholdSeekbar;
        this.expansionSeekbar = expansionSeekbar;
        this.styleSpinner = styleSpinner;
        this.opSpinner = opSpinner;
        this.bucketModeBox = bucketModeBox;
    }

    @Override
    public void onViewAttachedToWindow(View v) { }
    @Override
    public void onViewDetachedFromWindow(View v) {
        // Removing itself means a later re-attach and detach of the same view will not run this
        // cleanup twice.
        v.removeOnAttachStateChangeListener(this);
        // Nulling the listeners stops the widgets from calling back into the tool object after
        // the view is gone.
        densitySeekbar.setListener(null);
        thresholdSeekbar.setListener(null);
        expansionSeekbar.setListener(null);
        styleSpinner.setOnItemSelectedListener(null);
        opSpinner.setOnItemSelectedListener(null);
        // Any control this tool's panel gives a listener needs a matching null here.
        bucketModeBox.setOnCheckedChangeListener(null);
    }
}
