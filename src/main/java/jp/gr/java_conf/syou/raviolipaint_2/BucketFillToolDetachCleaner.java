/*
 * Holds the widgets of a BucketFillTool control panel so they can be unhooked when the panel view
 * leaves the window. The constructor only stores the references, and attaching does nothing. On
 * detach, the widgets' listeners are all set to null and the tile preview image is cleared. The
 * cleaner removes itself from the view before doing this work, so a later reattach and detach of
 * the same view does not run the cleanup again.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

class BucketFillToolDetachCleaner implements View.OnAttachStateChangeListener {
    final BucketFillTool host;

    private final CheckBox gradientBox;
    private final CheckBox viewModeBox;
    private final Spinner blendSpinner;
    private final CustomSeekbar densitySeekbar;
    private final CustomSeekbar densityStopSeekbar;
    private final CustomSeekbar angleSeekbar;
    private final CustomSeekbar thresholdSeekbar;
    private final CustomSeekbar expansionSeekbar;
    private final ImageButton tileButton;
    private final ImageButton discardButton;
    private final RadioGroup fillModeGroup;

    BucketFillToolDetachCleaner(BucketFillTool host, CheckBox gradientBox, CheckBox viewModeBox, Spinner blendSpinner,
                       CustomSeekbar densitySeekbar, CustomSeekbar densityStopSeekbar, CustomSeekbar angleSeekbar,
                       CustomSeekbar thresholdSeekbar, CustomSeekbar expansionSeekbar, ImageButton tileButton,
                       ImageButton discardButton, RadioGroup fillModeGroup) {
        this.host = host;
        this.gradientBox = gradientBox;
        this.viewModeBox = viewModeBox;
        this.blendSpinner = blendSpinner;
        this.densitySeekbar = densitySeekbar;
        this.densityStopSeekbar = densityStopSeekbar;
        this.angleSeekbar = angleSeekbar;
        this.thresholdSeekbar = thresholdSeekbar;
        this.expansionSeekbar = expansionSeekbar;
        this.tileButton = tileButton;
        this.discardButton = discardButton;
        this.fillModeGroup = fillModeGroup;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // Do nothing.
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Removing itself first makes the cleanup run once per registration, and the view no
        // longer holds this object afterwards.
        v.removeOnAttachStateChangeListener(this);
        // Null listeners stop any later widget callbacks from reaching the host tool once the
        // panel is gone.
        gradientBox.setOnCheckedChangeListener(null);
        viewModeBox.setOnCheckedChangeListener(null);
        blendSpinner.setOnItemSelectedListener(null);
        densitySeekbar.setListener(null);
        densityStopSeekbar.setListener(null);
        angleSeekbar.setListener(null);
        thresholdSeekbar.setListener(null);
        expansionSeekbar.setListener(null);
        // Dropping the preview lets the button give up its reference to the scaled tile bitmap.
        tileButton.setImageBitmap(null);
        tileButton.setOnClickListener(null);
        discardButton.setOnClickListener(null);
        fillModeGroup.setOnCheckedChangeListener(null);
    }
}
