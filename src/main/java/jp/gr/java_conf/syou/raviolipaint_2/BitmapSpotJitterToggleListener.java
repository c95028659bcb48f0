/*
 * Click handler that opens or closes the jitter section. It flips owner.viewStateJitter and then
 * shows or hides the jitter, radius, density and rotate bars to match. Open paints the heading
 * light gray and closed paints it white, the same colors the other section toggles use.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class BitmapSpotJitterToggleListener implements View.OnClickListener {

    /**
     * Tool holding the viewStateJitter flag; the flag, not the bars' current visibility, decides
     * the next state.
     */
    final BitmapSpotTool owner;
    private final CustomSeekbar jitterBar;
    private final CustomSeekbar radiusBar;
    private final CustomSeekbar densityBar;
    private final CustomSeekbar rotateBar;
    /** 見出しのラベル */
    private final TextView labelView;

    /** コンストラクタ */
    BitmapSpotJitterToggleListener(BitmapSpotTool owner, CustomSeekbar jitterBar, CustomSeekbar radiusBar, CustomSeekbar densityBar, CustomSeekbar rotateBar, TextView labelView){
        this.owner = owner;
        this.jitterBar = jitterBar;
        this.radiusBar = radiusBar;
        this.densityBar = densityBar;
        this.rotateBar = rotateBar;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View v) {
        // Each click flips the flag once, so two clicks in a row return the section to its
        // starting state.
        owner.viewStateJitter = !owner.viewStateJitter;
        if (owner.viewStateJitter) {
            jitterBar.setVisibility(android.view.View.VISIBLE);
            radiusBar.setVisibility(android.view.View.VISIBLE);
            densityBar.setVisibility(android.view.View.VISIBLE);
            rotateBar.setVisibility(android.view.View.VISIBLE);
            labelView.setTextColor(Color.LTGRAY);
        } else {
            jitterBar.setVisibility(android.view.View.GONE);
            radiusBar.setVisibility(android.view.View.GONE);
            densityBar.setVisibility(android.view.View.GONE);
            rotateBar.setVisibility(android.view.View.GONE);
            labelView.setTextColor(Color.WHITE);
        }
    }
}
