/*
 * Keeps a ColorPanel's channels, views and colour picker in step, then reports the panel's main
 * and sub colours to its listener. The colour comes either from outside or from the three RGB
 * sliders. Slider moves rebuild it from all three positions and take the same path as an incoming
 * colour.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.widget.SeekBar;

class RgbSliderListener implements ColorListener, SeekBar.OnSeekBarChangeListener {
    final ColorPanel owner;

    RgbSliderListener(ColorPanel colorPanel) {
      this.owner = colorPanel;
    }

    public void onColorChanged(int color, int subColor) {
      this.owner.red = Color.red(color);
      this.owner.green = Color.green(color);
      this.owner.blue = Color.blue(color);
      // sliders, labels, preview and the panel's main HSV colour (which the swap button reads)
      this.owner.updateViews();
      // Built from the channels just stored, so the picker shows the same colour with full
      // opacity, and any alpha in the input is dropped.
      this.owner.colorPickerView.setColor(Color.rgb(this.owner.red, this.owner.green, this.owner.blue));
      if (this.owner.listener != null)
        this.owner.listener.onColorChanged(this.owner.getColor(), this.owner.getSubColor());
    }

    public void onPageChanged(int page)
    {
    }

    // The three RGB sliders; moves made from code are ignored.
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
        // The subColor of 0 has no effect, because onColorChanged ignores that argument.
        onColorChanged(Color.rgb(this.owner.redSeekBar.getProgress(), this.owner.greenSeekBar.getProgress(), this.owner.blueSeekBar.getProgress()), 0);
      }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
  }
