/*
 * Releases the fill tool panel's widget listeners once the panel leaves its window. The fill tool
 * builds this object with the panel's checkbox, two spinners, three seekbars, two image buttons
 * and radio group, and registers it on the panel as an attach-state listener. On detach it first
 * unregisters itself and then nulls each widget's listener, so the detached views stop calling
 * back into the tool.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

/**
 * Cleans up widget bindings when the fill tool panel is detached.
 */
class FillToolDetachCleaner implements View.OnAttachStateChangeListener {
    final FillTool owner;
    private final CheckBox gradientBox;
    private final Spinner styleSpinner;
    private final Spinner blendSpinner;
    private final CustomSeekbar densitySeekbar;
    private final CustomSeekbar densityStopSeekbar;
    private final CustomSeekbar angleSeekbar;
    private final ImageButton previewButton;
    private final ImageButton clearButton;
    private final RadioGroup modeGroup;

    FillToolDetachCleaner(FillTool owner, CheckBox gradientBox, Spinner styleSpinner,
                         Spinner blendSpinner, CustomSeekbar densitySeekbar,
                         CustomSeekbar densityStopSeekbar, CustomSeekbar angleSeekbar,
                         ImageButton previewButton, ImageButton clearButton,
                         RadioGroup modeGroup) {
        this.owner = owner;
        this.gradientBox = gradientBox;
        this.styleSpinner = styleSpinner;
        this.blendSpinner = blendSpinner;
        this.densitySeekbar = densitySeekbar;
        this.densityStopSeekbar = densityStopSeekbar;
        this.angleSeekbar = angleSeekbar;
        this.previewButton = previewButton;
        this.clearButton = clearButton;
        this.modeGroup = modeGroup;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // No behavior on attach.
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Unregistering first means a later attach and detach of the same view does not run this
        // cleanup again on widgets that are already unbound.
        view.removeOnAttachStateChangeListener(this);
        gradientBox.setOnCheckedChangeListener(null);
        styleSpinner.setOnItemSelectedListener(null);
        blendSpinner.setOnItemSelectedListener(null);
        densitySeekbar.setListener(null);
        densityStopSeekbar.setListener(null);
        angleSeekbar.setListener(null);
        // Clearing the image drops the button's reference to the preview bitmap as well as its
        // click handler.
        previewButton.setImageBitmap(null);
        previewButton.setOnClickListener(null);
        clearButton.setOnClickListener(null);
        modeGroup.setOnCheckedChangeListener(null);
    }
}
