/*
 * Turns SeekBar progress into a displayed value by subtracting the CustomSeekbar's offset. The
 * label and unit update on every change, but the value listener hears only moves made by the user.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.widget.SeekBar;

class CustomSeekbarListener implements SeekBar.OnSeekBarChangeListener {
	  final CustomSeekbar seekbar;

	  CustomSeekbarListener(CustomSeekbar customSeekbar)
	  {
	    this.seekbar = customSeekbar;
	  }

	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		  // Example: an offset of 50 with progress 0 gives -50, so a bar starting at zero can show
		  // negative values.
		  int value = progress - this.seekbar.offset;
	    if ((fromUser) && (this.seekbar.listener != null))
	      this.seekbar.listener.onValueChanged(this.seekbar, value);
	    this.seekbar.valueView.setText(String.valueOf(value) + this.seekbar.unit);
	  }

	  public void onStartTrackingTouch(SeekBar seekBar)
	  {
	  }

	  public void onStopTrackingTouch(SeekBar seekBar)
	  {
	  }
	}
