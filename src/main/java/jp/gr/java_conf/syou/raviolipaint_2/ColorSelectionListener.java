/*
 * Copies a picked colour's red, green and blue into its ColorPanel, refreshes the panel's views,
 * then passes the panel's own main and sub colours to the panel's listener. Alpha and the incoming
 * subColor are ignored.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;

class ColorSelectionListener implements ColorListener {
	final ColorPanel owner;

	ColorSelectionListener(ColorPanel colorPanel) {
		this.owner = colorPanel;
	}

	public void onColorChanged(int color, int subColor) {
		this.owner.red = Color.red(color);
		this.owner.green = Color.green(color);
		this.owner.blue = Color.blue(color);
		this.owner.updateViews();
		if (this.owner.listener != null) {
			this.owner.listener.onColorChanged(this.owner.getColor(), this.owner.getSubColor());
		}
	}

	public void onPageChanged(int page) {
	}
}
