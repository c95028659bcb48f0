package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Color;
import android.widget.SeekBar;

/**
 * Takes a colour from the slider side and pushes it into every RGB view of the owner panel, then
 * forwards it.
 */
class RgbSliderListener implements ColorListener, SeekBar.OnSeekBarChangeListener {
    final ColorPanel owner;

    RgbSliderListener(ColorPanel colorPanel) {
      this.owner = colorPanel;
    }

    public void onColorChanged(int color, int subColor) {
      this.owner.red = Color.red(color);
      this.owner.green = Color.green(color);
      this.owner.blue = Color.blue(color);
      this.owner.redSeekBar.setProgress(this.owner.red);
      this.owner.greenSeekBar.setProgress(this.owner.green);
      this.owner.blueSeekBar.setProgress(this.owner.blue);
      this.owner.redLabel.setText("R " + String.valueOf(this.owner.red));
      this.owner.greenLabel.setText("G " + String.valueOf(this.owner.green));
      this.owner.blueLabel.setText("B " + String.valueOf(this.owner.blue));
      int rgb = Color.rgb(this.owner.red, this.owner.green, this.owner.blue);
      this.owner.colorPreview.setBackgroundColor(rgb);

      // white labels on dark colors, black labels on light colors
      int gray;
      // Weighted brightness with green counting most, e.g. pure green gives 4*255/7=145, so labels
      // turn black.
      if ((2 * this.owner.red + 4 * this.owner.green + this.owner.blue) / 7 < 127)
        gray = 255;
      else
        gray = 0;
      int textColor = Color.rgb(gray, gray, gray);
      this.owner.redLabel.setTextColor(textColor);
      this.owner.greenLabel.setTextColor(textColor);
      this.owner.blueLabel.setTextColor(textColor);
      this.owner.colorPickerView.setColor(Color.rgb(this.owner.red, this.owner.green, this.owner.blue));
      // Forwards the panel's own getColor and getSubColor, not the arguments received.
      if (this.owner.listener != null)
        this.owner.listener.onColorChanged(this.owner.getColor(), this.owner.getSubColor());
    }

    public void onColorPreview(int color)
    {
    }

    // The three RGB sliders; moves made from code are ignored.
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
        onColorChanged(Color.rgb(this.owner.redSeekBar.getProgress(), this.owner.greenSeekBar.getProgress(), this.owner.blueSeekBar.getProgress()), 0);
        // Also keeps the panel's main HSV colour, which the swap button reads, in step.
        this.owner.updateViews();
      }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
  }
