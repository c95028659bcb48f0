package util;

import android.widget.CompoundButton;

	/**
	 * Writes to a static field, so every CopyChannelFilter view shares one invert flag.
	 */
	class CopyChannelInvertListener implements CompoundButton.OnCheckedChangeListener {

		/**
		 * The argument is not kept, so nothing ties this listener to one filter instance.
		 */
		CopyChannelInvertListener(CopyChannelFilter options) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CopyChannelFilter.invert = isChecked;
		}
	}
