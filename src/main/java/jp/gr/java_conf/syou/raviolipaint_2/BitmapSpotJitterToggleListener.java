package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Click handler that flips owner.viewStateJitter and shows or hides four seekbars to match.
 */
class BitmapSpotJitterToggleListener implements View.OnClickListener {

    final BitmapSpotTool owner;
    private final CustomSeekbar radiusBar;
    private final CustomSeekbar intervalBar;
    private final CustomSeekbar densityBar;
    private final CustomSeekbar pressBar;
    /** 見出しのラベル */
    private final TextView labelView;

    /** コンストラクタ */
    BitmapSpotJitterToggleListener(BitmapSpotTool owner, CustomSeekbar radiusBar, CustomSeekbar densityBar, CustomSeekbar pressBar, CustomSeekbar hardnessBar, TextView labelView){
        this.owner = owner;
        this.radiusBar = radiusBar;
        // As in BitmapSpotTipToggleListener, each argument after radiusBar is kept in the field one place
        // earlier, so argument order matters.
        this.intervalBar = densityBar;
        this.densityBar = pressBar;
        this.pressBar = hardnessBar;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View v) {
        owner.viewStateJitter = !owner.viewStateJitter;
        if (owner.viewStateJitter) {
            radiusBar.setVisibility(android.view.View.VISIBLE);
            intervalBar.setVisibility(android.view.View.VISIBLE);
            densityBar.setVisibility(android.view.View.VISIBLE);
            pressBar.setVisibility(android.view.View.VISIBLE);
            labelView.setTextColor(Color.LTGRAY);
        } else {
            radiusBar.setVisibility(android.view.View.GONE);
            intervalBar.setVisibility(android.view.View.GONE);
            densityBar.setVisibility(android.view.View.GONE);
            pressBar.setVisibility(android.view.View.GONE);
            labelView.setTextColor(Color.WHITE);
        }
    }
}
