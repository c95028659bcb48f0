package util;

import android.widget.CompoundButton;

	/**
	 * Writes to a static field, so every CopyChannelFilter view shares one invert flag.
	 */
	class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {

		OptionCheckListener(CopyChannelFilter options) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CopyChannelFilter.invert = isChecked;
		}
	}
