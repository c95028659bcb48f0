/*
 * On click, returns a ViewFlipper to its first child, tells the color panel's page listener about
 * page 0 if one is set, and swaps which of two views is visible.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.ViewFlipper;

class FlipBackClickListener implements View.OnClickListener {
	final ColorPanel panel;

	private final ViewFlipper viewFlipper;
	private final View hiddenView;
	private final View shownView;
	FlipBackClickListener(final ColorPanel panel, final ViewFlipper viewFlipper, final View hiddenView, final View shownView) {
		this.panel = panel;
		this.viewFlipper = viewFlipper;
		this.hiddenView = hiddenView;
		this.shownView = shownView;
	}

	@Override
	public void onClick(final View view) {
		this.viewFlipper.setDisplayedChild(0);
		// The page listener may be null, so it is notified only when the panel has one.
		if (this.panel.pageListener != null) {
			this.panel.pageListener.onPageChanged(0);
		}
		this.hiddenView.setVisibility(View.INVISIBLE);
		this.shownView.setVisibility(View.VISIBLE);
	}
}
