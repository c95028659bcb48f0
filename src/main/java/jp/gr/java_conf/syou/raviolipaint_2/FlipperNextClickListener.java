/*
 * Switches the ViewFlipper to its second child on click and tells the ColorPanel's pageListener,
 * if one is set, that page 1 is showing. It then hides the first view and shows the second.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.ViewFlipper;

class FlipperNextClickListener implements View.OnClickListener {
    final ColorPanel panel;
    private final ViewFlipper flipper;
    private final View firstView;
    private final View secondView;

    FlipperNextClickListener(ColorPanel panel, ViewFlipper flipper, View firstView, View secondView) {
        this.panel = panel;
        this.flipper = flipper;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public void onClick(View v) {
        // Index 1 is fixed, so repeat clicks leave the flipper where it is.
        flipper.setDisplayedChild(1);
        if (panel.pageListener != null) panel.pageListener.onPageChanged(1);
        firstView.setVisibility(View.INVISIBLE);
        secondView.setVisibility(View.VISIBLE);
    }
}
