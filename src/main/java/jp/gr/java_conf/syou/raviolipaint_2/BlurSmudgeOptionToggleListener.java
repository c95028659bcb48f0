package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Click handler that flips owner.optionsHidden and shows or hides the pressure and smoothing
 * controls to match. The name is inverted: true means the controls are shown.
 */
class BlurSmudgeOptionToggleListener implements View.OnClickListener {

    final BlurSmudgeTool owner;
    private final CustomSeekbar radiusBar;
    private final CustomSeekbar intervalBar;
    private final CustomSeekbar densityBar;
    private final CheckBox smoothingCheck;
    /** 見出しのラベル */
    private final TextView labelView;

    /** コンストラクタ */
    BlurSmudgeOptionToggleListener(BlurSmudgeTool owner, CustomSeekbar radiusBar, CustomSeekbar intervalBar, CustomSeekbar densityBar, CheckBox smoothingCheck, TextView labelView) {
        this.owner = owner;
        this.radiusBar = radiusBar;
        this.intervalBar = intervalBar;
        this.densityBar = densityBar;
        this.smoothingCheck = smoothingCheck;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View v) {
        owner.optionsHidden = !owner.optionsHidden;
        // The flag is flipped before it is read, so true here means the section has just been
        // opened. BlurSmudgeTool.addControls applies the same visibility and colour rule when it
        // builds the view.
        if (owner.optionsHidden) {
            radiusBar.setVisibility(android.view.View.VISIBLE);
            intervalBar.setVisibility(android.view.View.VISIBLE);
            densityBar.setVisibility(android.view.View.VISIBLE);
            smoothingCheck.setVisibility(android.view.View.VISIBLE);
            labelView.setTextColor(Color.LTGRAY);
        } else {
            radiusBar.setVisibility(android.view.View.GONE);
            intervalBar.setVisibility(android.view.View.GONE);
            densityBar.setVisibility(android.view.View.GONE);
            smoothingCheck.setVisibility(android.view.View.GONE);
            labelView.setTextColor(Color.WHITE);
        }
    }
}
