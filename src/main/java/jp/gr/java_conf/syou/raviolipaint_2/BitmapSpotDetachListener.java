package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Removes the listeners from a tool's controls when the control view is detached, so the widgets
 * no longer call back into the tool.
 */
class BitmapSpotDetachListener implements View.OnAttachStateChangeListener {    final BitmapSpotTool owner;

    /** 見出しのラベル */
    private final TextView titleLabel;
    /** 見出しのラベル */
    private final TextView radiusLabel;
    /** 見出しのラベル */
    private final TextView intervalLabel;
    /** 見出しのラベル */
    private final TextView densityLabel;
    private final CustomSeekbar radiusBar;
    private final CustomSeekbar intervalBar;
    private final CustomSeekbar densityBar;
    private final CustomSeekbar pressMinBar;
    private final CustomSeekbar pressMaxBar;
    private final CustomSeekbar hardnessBar;
    private final CustomSeekbar pressCurveBar;
    private final CustomSeekbar extraBar1;
    private final CustomSeekbar extraBar2;
    private final CustomSeekbar extraBar3;
    private final CustomSeekbar extraBar4;
    private final CustomSeekbar extraBar5;
    private final CustomSeekbar extraBar6;
    private final CustomSeekbar extraBar7;
    private final CheckBox densityCheck;
    private final CheckBox pressDensCheck;
    private final CheckBox smoothingCheck;
    private final Spinner pathStyleSpinner;
    /** イメージボタン */
    private final ImageButton resetButton;

    /** コンストラクタ */
    BitmapSpotDetachListener(BitmapSpotTool owner, TextView titleLabel, TextView radiusLabel, TextView intervalLabel, TextView densityLabel, CustomSeekbar radiusBar, CustomSeekbar intervalBar, CustomSeekbar densityBar, CustomSeekbar pressMinBar, CustomSeekbar pressMaxBar, CustomSeekbar hardnessBar, CustomSeekbar pressCurveBar, CustomSeekbar extraBar1, CustomSeekbar extraBar2, CustomSeekbar extraBar3, CustomSeekbar extraBar4, CustomSeekbar extraBar5, CustomSeekbar extraBar6, CustomSeekbar extraBar7, CheckBox densityCheck, CheckBox pressDensCheck, CheckBox smoothingCheck, Spinner pathStyleSpinner, ImageButton resetButton) {this.owner = owner;
        this.titleLabel = titleLabel;
        this.radiusLabel = radiusLabel;
        this.intervalLabel = intervalLabel;
        this.densityLabel = densityLabel;
        this.radiusBar = radiusBar;
        this.intervalBar = intervalBar;
        this.densityBar = densityBar;
        this.pressMinBar = pressMinBar;
        this.pressMaxBar = pressMaxBar;
        this.hardnessBar = hardnessBar;
        this.pressCurveBar = pressCurveBar;
        this.extraBar1 = extraBar1;
        this.extraBar2 = extraBar2;
        this.extraBar3 = extraBar3;
        this.extraBar4 = extraBar4;
        this.extraBar5 = extraBar5;
        this.extraBar6 = extraBar6;
        this.extraBar7 = extraBar7;
        this.densityCheck = densityCheck;
        this.pressDensCheck = pressDensCheck;
        this.smoothingCheck = smoothingCheck;
        this.pathStyleSpinner = pathStyleSpinner;
        this.resetButton = resetButton;

    }
    @Override
    public void onViewAttachedToWindow(View arg0) { }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The listener removes itself first, so it runs only once even if the view is attached
        // again later.
        v.removeOnAttachStateChangeListener(this);

        titleLabel.setOnClickListener(null);
        radiusLabel.setOnClickListener(null);
        intervalLabel.setOnClickListener(null);
        densityLabel.setOnClickListener(null);

        // Every seekbar's listener is cleared, including the extra bars.
        radiusBar.setListener(null);
        intervalBar.setListener(null);
        densityBar.setListener(null);
        pressMinBar.setListener(null);
        pressMaxBar.setListener(null);
        hardnessBar.setListener(null);
        pressCurveBar.setListener(null);
        extraBar1.setListener(null);
        extraBar2.setListener(null);
        extraBar3.setListener(null);
        extraBar4.setListener(null);
        extraBar5.setListener(null);
        extraBar6.setListener(null);
        extraBar7.setListener(null);

        densityCheck.setOnCheckedChangeListener(null);
        pressDensCheck.setOnCheckedChangeListener(null);
        smoothingCheck.setOnCheckedChangeListener(null);

        pathStyleSpinner.setOnItemSelectedListener(null);

        resetButton.setOnClickListener(null);
        // The button bitmap is cleared along with its listener.
        resetButton.setImageBitmap(null);
    }
}
