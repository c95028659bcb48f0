/*
 * Click handler for the options section of the BitmapSpotTool panel. It flips owner.viewStateOpt
 * and sets the pressure minimum, maximum and curve bars and the smoothing checkbox to visible or
 * gone to match. The heading is light gray when open and white when closed.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class BitmapSpotOptionToggleListener implements View.OnClickListener{

    /**
     * The open flag is kept on the tool rather than here; this class holds no state of its own.
     */
    final BitmapSpotTool owner;
    private final CustomSeekbar pressMinBar;
    private final CustomSeekbar pressMaxBar;
    private final CustomSeekbar pressCurveBar;
    private final CheckBox smoothingCheck;
    /** 見出しのラベル */
    private final TextView labelView;

    /** コンストラクタ */
    BitmapSpotOptionToggleListener(BitmapSpotTool owner, CustomSeekbar pressMinBar, CustomSeekbar pressMaxBar, CustomSeekbar pressCurveBar, CheckBox smoothingCheck, TextView labelView){
        this.owner = owner;
        this.pressMinBar = pressMinBar;
        this.pressMaxBar = pressMaxBar;
        this.pressCurveBar = pressCurveBar;
        this.smoothingCheck = smoothingCheck;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View v) {
        // GONE rather than INVISIBLE, so the closed section takes no space in the layout.
        owner.viewStateOpt = !owner.viewStateOpt;
        if (owner.viewStateOpt) {
            pressMinBar.setVisibility(android.view.View.VISIBLE);
            pressMaxBar.setVisibility(android.view.View.VISIBLE);
            pressCurveBar.setVisibility(android.view.View.VISIBLE);
            smoothingCheck.setVisibility(android.view.View.VISIBLE);
            labelView.setTextColor(Color.LTGRAY);
        } else {
            pressMinBar.setVisibility(android.view.View.GONE);
            pressMaxBar.setVisibility(android.view.View.GONE);
            pressCurveBar.setVisibility(android.view.View.GONE);
            smoothingCheck.setVisibility(android.view.View.GONE);
            labelView.setTextColor(Color.WHITE);
        }
    }
}
