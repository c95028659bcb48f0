package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Click handler that flips owner.viewStateTip and shows or hides four seekbars and a checkbox to
 * match.
 */
class BitmapSpotTipToggleListener implements View.OnClickListener {

    final BitmapSpotTool owner;
    private final CustomSeekbar radiusBar;
    private final CustomSeekbar intervalBar;
    private final CustomSeekbar densityBar;
    private final CustomSeekbar pressBar;
    private final CheckBox denseCheck;
    /** 見出しのラベル */
    private final TextView labelView;

    /** コンストラクタ */
    BitmapSpotTipToggleListener(BitmapSpotTool owner, CustomSeekbar radiusBar, CustomSeekbar densityBar, CustomSeekbar pressBar, CustomSeekbar hardnessBar, CheckBox densityCheck, TextView labelView){
        this.owner = owner;
        this.radiusBar = radiusBar;
        // The constructor arguments are shifted by one: the bar passed as densityBar is kept as
        // intervalBar, pressBar as densityBar and hardnessBar as pressBar. Callers must pass them
        // in parameter order.
        this.intervalBar = densityBar;
        this.densityBar = pressBar;
        this.pressBar = hardnessBar;
        this.denseCheck = densityCheck;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View v) {
        owner.viewStateTip = !owner.viewStateTip;
        if (owner.viewStateTip) {
            radiusBar.setVisibility(android.view.View.VISIBLE);
            intervalBar.setVisibility(android.view.View.VISIBLE);
            densityBar.setVisibility(android.view.View.VISIBLE);
            pressBar.setVisibility(android.view.View.VISIBLE);
            denseCheck.setVisibility(android.view.View.VISIBLE);
            labelView.setTextColor(Color.LTGRAY);
        } else {
            radiusBar.setVisibility(android.view.View.GONE);
            intervalBar.setVisibility(android.view.View.GONE);
            densityBar.setVisibility(android.view.View.GONE);
            pressBar.setVisibility(android.view.View.GONE);
            denseCheck.setVisibility(android.view.View.GONE);
            labelView.setTextColor(Color.WHITE);
        }
    }
}
