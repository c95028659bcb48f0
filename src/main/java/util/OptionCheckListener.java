package util;

import android.widget.CompoundButton;

	/**
	 * Writes to a static field, so every ChannelOptions view shares one invert flag.
	 */
	class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {

		OptionCheckListener(ChannelOptions options) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ChannelOptions.invert = isChecked;
		}
	}
