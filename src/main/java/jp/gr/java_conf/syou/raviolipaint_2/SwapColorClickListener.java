/*
 * On click, swaps a ColorPanel's primary and secondary hue, saturation and value, redraws it, then
 * reports the new main and sub colors to its listener if one is set.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;

class SwapColorClickListener implements View.OnClickListener {
    final ColorPanel panel;
    SwapColorClickListener(ColorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // The primary triple is saved first because it is overwritten before being copied into the
        // secondary fields.
        final int h = panel.primaryHue;
        final int s = panel.primarySaturation;
        final int b = panel.primaryValue;
        panel.primaryHue = panel.secondaryHue;
        panel.primarySaturation = panel.secondarySaturation;
        panel.primaryValue = panel.secondaryValue;
        panel.secondaryHue = h;
        panel.secondarySaturation = s;
        panel.secondaryValue = b;
        panel.refresh();
        if (panel.listener != null) {
            panel.listener.onColorChanged(panel.getColor(), panel.getSubColor());
        }
    }
}
