/*
 * Click handler for a section heading that opens or closes six controls: the size, density and
 * interval bars, a checkbox, the path-style spinner and the tip button. The open flag lives on the
 * tool as viewStateCore. Each click flips that flag and then sets every control to match. Open
 * shows the controls and paints the heading light gray; closed hides them and paints it white.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

class BitmapSpotCoreToggleListener implements View.OnClickListener {

    /**
     * The tool whose viewStateCore flag this listener flips; the flag is read back only after
     * flipping and never cached here.
     */
    final BitmapSpotTool owner;
    private final CustomSeekbar sizeBar;
    private final CustomSeekbar densityBar;
    private final CheckBox checkBox;
    private final CustomSeekbar intervalBar;
    private final Spinner pathStyleSpinner;
    private final ImageButton tipButton;
    /** 見出しのラベル */
    private final TextView statusLabel;

    /** コンストラクタ */
    BitmapSpotCoreToggleListener(BitmapSpotTool owner, CustomSeekbar sizeBar, CustomSeekbar densityBar, CheckBox checkBox, CustomSeekbar intervalBar, Spinner pathStyleSpinner, ImageButton tipButton, TextView statusLabel){
        this.owner = owner;
        this.sizeBar = sizeBar;
        this.densityBar = densityBar;
        this.checkBox = checkBox;
        this.intervalBar = intervalBar;
        this.pathStyleSpinner = pathStyleSpinner;
        this.tipButton = tipButton;
        this.statusLabel = statusLabel;
    }

    @Override
    public void onClick(View v) {
        // Flip first, then branch on the new value; GONE rather than INVISIBLE, so hidden controls
        // take no layout space.
        owner.viewStateCore = !owner.viewStateCore;
        if (owner.viewStateCore) {
            sizeBar.setVisibility(android.view.View.VISIBLE);
            densityBar.setVisibility(android.view.View.VISIBLE);
            checkBox.setVisibility(android.view.View.VISIBLE);
            intervalBar.setVisibility(android.view.View.VISIBLE);
            pathStyleSpinner.setVisibility(android.view.View.VISIBLE);
            tipButton.setVisibility(android.view.View.VISIBLE);
            statusLabel.setTextColor(Color.LTGRAY);
        } else {
            sizeBar.setVisibility(android.view.View.GONE);
            densityBar.setVisibility(android.view.View.GONE);
            checkBox.setVisibility(android.view.View.GONE);
            intervalBar.setVisibility(android.view.View.GONE);
            pathStyleSpinner.setVisibility(android.view.View.GONE);
            tipButton.setVisibility(android.view.View.GONE);
            statusLabel.setTextColor(Color.WHITE);
        }
    }
}
