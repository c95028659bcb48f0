/*
 * Teardown for the BitmapSpotTool controls, registered as an attach-state listener. It does
 * nothing on attach. When the view detaches, it unregisters itself and sets the handler of every
 * control it was given to null. It holds the four section headings, fourteen seekbars, three
 * checkboxes, the path-style spinner and the tip button, all passed to the constructor and only
 * stored there. Clearing the handlers drops the references from these views to their handlers once
 * the panel leaves the window.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

class BitmapSpotDetachListener implements View.OnAttachStateChangeListener {    final BitmapSpotTool owner;

    /** 見出しのラベル */
    private final TextView coreLabel;
    /** 見出しのラベル */
    private final TextView tipLabel;
    /** 見出しのラベル */
    private final TextView jitterLabel;
    /** 見出しのラベル */
    private final TextView optionLabel;
    /**
     * The fourteen seekbars from here on lose their listener on detach; their values and
     * visibility are left as they are.
     */
    private final CustomSeekbar radiusBar;
    private final CustomSeekbar intervalBar;
    private final CustomSeekbar pressMinBar;
    private final CustomSeekbar pressMaxBar;
    private final CustomSeekbar pressCurveBar;
    private final CustomSeekbar densityBar;
    private final CustomSeekbar flatteningBar;
    private final CustomSeekbar rotateBar;
    private final CustomSeekbar jitterBar;
    private final CustomSeekbar jitterRadiusBar;
    private final CustomSeekbar jitterDensityBar;
    private final CustomSeekbar jitterRotateBar;
    private final CustomSeekbar minRadiusBar;
    private final CustomSeekbar minDensityBar;
    /**
     * Checkboxes whose change listeners are cleared on detach; their checked state is not touched.
     */
    private final CheckBox smoothingCheck;
    private final CheckBox lockRotateCheck;
    private final CheckBox lockAlphaCheck;
    /**
     * Only its item-selected listener is cleared on detach.
     */
    private final Spinner pathStyleSpinner;
    /** イメージボタン */
    private final ImageButton tipButton;

    /** コンストラクタ */
    BitmapSpotDetachListener(BitmapSpotTool owner, TextView coreLabel, TextView tipLabel, TextView jitterLabel, TextView optionLabel, CustomSeekbar radiusBar, CustomSeekbar intervalBar, CustomSeekbar pressMinBar, CustomSeekbar pressMaxBar, CustomSeekbar pressCurveBar, CustomSeekbar densityBar, CustomSeekbar flatteningBar, CustomSeekbar rotateBar, CustomSeekbar jitterBar, CustomSeekbar jitterRadiusBar, CustomSeekbar jitterDensityBar, CustomSeekbar jitterRotateBar, CustomSeekbar minRadiusBar, CustomSeekbar minDensityBar, CheckBox smoothingCheck, CheckBox lockRotateCheck, CheckBox lockAlphaCheck, Spinner pathStyleSpinner, ImageButton tipButton) {this.owner = owner;
        this.coreLabel = coreLabel;
        this.tipLabel = tipLabel;
        this.jitterLabel = jitterLabel;
        this.optionLabel = optionLabel;
        this.radiusBar = radiusBar;
        this.intervalBar = intervalBar;
        this.pressMinBar = pressMinBar;
        this.pressMaxBar = pressMaxBar;
        this.pressCurveBar = pressCurveBar;
        this.densityBar = densityBar;
        this.flatteningBar = flatteningBar;
        this.rotateBar = rotateBar;
        this.jitterBar = jitterBar;
        this.jitterRadiusBar = jitterRadiusBar;
        this.jitterDensityBar = jitterDensityBar;
        this.jitterRotateBar = jitterRotateBar;
        this.minRadiusBar = minRadiusBar;
        this.minDensityBar = minDensityBar;
        this.smoothingCheck = smoothingCheck;
        this.lockRotateCheck = lockRotateCheck;
        this.lockAlphaCheck = lockAlphaCheck;
        this.pathStyleSpinner = pathStyleSpinner;
        this.tipButton = tipButton;

    }
    /**
     * Nothing is set up on attach; this class only tears down.
     */
    @Override
    public void onViewAttachedToWindow(View arg0) { }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Unregisters before anything else, so this cleanup runs once for this view; attaching the
        // same view again does not re-arm it.
        v.removeOnAttachStateChangeListener(this);

        // The four headings lose their click handlers, so clicks on them no longer reach any
        // section toggle.
        coreLabel.setOnClickListener(null);
        tipLabel.setOnClickListener(null);
        jitterLabel.setOnClickListener(null);
        optionLabel.setOnClickListener(null);

        // Every seekbar's listener is cleared.
        radiusBar.setListener(null);
        intervalBar.setListener(null);
        pressMinBar.setListener(null);
        pressMaxBar.setListener(null);
        pressCurveBar.setListener(null);
        densityBar.setListener(null);
        flatteningBar.setListener(null);
        rotateBar.setListener(null);
        jitterBar.setListener(null);
        jitterRadiusBar.setListener(null);
        jitterDensityBar.setListener(null);
        jitterRotateBar.setListener(null);
        minRadiusBar.setListener(null);
        minDensityBar.setListener(null);

        // Clearing the change listeners means later setChecked calls on these boxes notify nobody.
        smoothingCheck.setOnCheckedChangeListener(null);
        lockRotateCheck.setOnCheckedChangeListener(null);
        lockAlphaCheck.setOnCheckedChangeListener(null);

        // Later selections on the spinner no longer reach any handler.
        pathStyleSpinner.setOnItemSelectedListener(null);

        // The tip button loses both its click handler and its image, so it no longer references
        // that bitmap.
        tipButton.setOnClickListener(null);
        tipButton.setImageBitmap(null);
    }
}
