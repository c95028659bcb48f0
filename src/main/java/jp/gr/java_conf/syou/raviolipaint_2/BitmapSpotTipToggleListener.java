/*
 * Click handler that opens or closes the tip section of the BitmapSpotTool panel. It flips
 * owner.viewStateTip, then applies the new value to five controls: the radius, density, flattening
 * and rotate bars and the rotate-lock checkbox. Open shows them and colors the heading light gray;
 * closed removes them from the layout and colors it white.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class BitmapSpotTipToggleListener implements View.OnClickListener {

    /**
     * Tool holding viewStateTip; this listener keeps no open or closed state of its own.
     */
    final BitmapSpotTool owner;
    private final CustomSeekbar radiusBar;
    private final CustomSeekbar densityBar;
    private final CustomSeekbar flatteningBar;
    private final CustomSeekbar rotateBar;
    private final CheckBox lockRotateCheck;
    /** 見出しのラベル */
    private final TextView labelView;

    /** コンストラクタ */
    BitmapSpotTipToggleListener(BitmapSpotTool owner, CustomSeekbar radiusBar, CustomSeekbar densityBar, CustomSeekbar flatteningBar, CustomSeekbar rotateBar, CheckBox lockRotateCheck, TextView labelView){
        this.owner = owner;
        this.radiusBar = radiusBar;
        this.densityBar = densityBar;
        this.flatteningBar = flatteningBar;
        this.rotateBar = rotateBar;
        this.lockRotateCheck = lockRotateCheck;
        this.labelView = labelView;
    }

    @Override
    public void onClick(View v) {
        // The flag is flipped before branching, so the branch sees the state the user just asked
        // for.
        owner.viewStateTip = !owner.viewStateTip;
        if (owner.viewStateTip) {
            radiusBar.setVisibility(android.view.View.VISIBLE);
            densityBar.setVisibility(android.view.View.VISIBLE);
            flatteningBar.setVisibility(android.view.View.VISIBLE);
            rotateBar.setVisibility(android.view.View.VISIBLE);
            lockRotateCheck.setVisibility(android.view.View.VISIBLE);
            labelView.setTextColor(Color.LTGRAY);
        } else {
            radiusBar.setVisibility(android.view.View.GONE);
            densityBar.setVisibility(android.view.View.GONE);
            flatteningBar.setVisibility(android.view.View.GONE);
            rotateBar.setVisibility(android.view.View.GONE);
            lockRotateCheck.setVisibility(android.view.View.GONE);
            labelView.setTextColor(Color.WHITE);
        }
    }
}
