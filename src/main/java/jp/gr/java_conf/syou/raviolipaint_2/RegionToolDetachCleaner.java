package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

/**
 * Clears every callback wired to the region controls once their view leaves the window.
 */
class RegionToolDetachCleaner implements View.OnAttachStateChangeListener {
    final RegionTool settings;
    private final CustomSeekbar sizeSeekbar;
    private final CustomSeekbar alphaSeekbar;
    private final CustomSeekbar hardnessSeekbar;
    private final Spinner shapeSpinner;
    private final Spinner styleSpinner;
    private final CheckBox toggleBox;

    RegionToolDetachCleaner(RegionTool settings, CustomSeekbar sizeSeekbar, CustomSeekbar alphaSeekbar, CustomSeekbar hardnessSeekbar, Spinner shapeSpinner, Spinner styleSpinner, CheckBox toggleBox) {
        this.settings = settings;
        this.sizeSeekbar = sizeSeekbar;
        this.alphaSeekbar = alphaSeekbar;
        this.hardnessSeekbar = hardnessSeekbar;
        this.shapeSpinner = shapeSpinner;
        this.styleSpinner = styleSpinner;
        this.toggleBox = toggleBox;
    }

    @Override
    public void onViewAttachedToWindow(View v) { }
    @Override
    public void onViewDetachedFromWindow(View v) {
        // Unregisters itself first, so a later detach of the same view does not run this cleanup
        // again.
        v.removeOnAttachStateChangeListener(this);
        // Nulling the listeners stops the widgets from calling back into the settings object after
        // the view is gone.
        sizeSeekbar.setListener(null);
        alphaSeekbar.setListener(null);
        hardnessSeekbar.setListener(null);
        shapeSpinner.setOnItemSelectedListener(null);
        styleSpinner.setOnItemSelectedListener(null);
        toggleBox.setOnCheckedChangeListener(null);
    }
}
