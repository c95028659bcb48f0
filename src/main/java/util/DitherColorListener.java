/*
 * Copies the checkbox state into the static DitherFilter.colorEnabled, the color flag passed to
 * every native dither call.
 */
package util;

import android.widget.CompoundButton;

	class DitherColorListener implements CompoundButton.OnCheckedChangeListener {

		DitherColorListener(DitherFilter filter) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DitherFilter.colorEnabled = isChecked;
		}
	}
