package util;

import android.widget.CompoundButton;

	/**
	 * The constructor argument is ignored; the keep-alpha flag lives in a static field.
	 */
	class KeepAlphaListener implements CompoundButton.OnCheckedChangeListener {

		KeepAlphaListener(ConvolutionFilter options) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// ConvolutionFilter.apply turns this into mode 1 when checked and 0 otherwise.
			ConvolutionFilter.keepAlpha = isChecked;
		}
	}
