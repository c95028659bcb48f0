package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Click handler that flips owner.viewStateOpt and shows or hides three seekbars and a checkbox to
 * match.
 */
class BitmapSpotOptionToggleListener implements View.OnClickListener{

    final BitmapSpotTool owner;
    private final CustomSeekbar radiusBar;
    private final CustomSeekbar intervalBar;
    private final CustomSeekbar densityBar;
    private final CheckBox pressCheck;
    /** 見出しのラベル */
    private final TextView labelView;

    /** コンストラクタ */
    BitmapSpotOptionToggleListener(BitmapSpotTool owner, CustomSeekbar radiusBar, CustomSeekbar densityBar, CustomSeekbar hardnessBar, CheckBox pressCheck, TextView labelView){
        this.owner = owner;
        this.radiusBar = radiusBar;
        // The densityBar argument is kept as intervalBar and hardnessBar as densityBar, so
        // argument order matters.
        this.intervalBar = densityBar;
        this.densityBar = hardnessBar;
        this.pressCheck = pressCheck;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View v) {
        owner.viewStateOpt = !owner.viewStateOpt;
        if (owner.viewStateOpt) {
            radiusBar.setVisibility(android.view.View.VISIBLE);
            intervalBar.setVisibility(android.view.View.VISIBLE);
            densityBar.setVisibility(android.view.View.VISIBLE);
            pressCheck.setVisibility(android.view.View.VISIBLE);
            labelView.setTextColor(Color.LTGRAY);
        } else {
            radiusBar.setVisibility(android.view.View.GONE);
            intervalBar.setVisibility(android.view.View.GONE);
            densityBar.setVisibility(android.view.View.GONE);
            pressCheck.setVisibility(android.view.View.GONE);
            labelView.setTextColor(Color.WHITE);
        }
    }
}
