/*
 * Copies the checkbox state into the static DeleteChannelFilter.blueEnabled, which the next
 * getMatrix call reads.
 */
package util;

import android.widget.CompoundButton;

	class DeleteBlueListener implements CompoundButton.OnCheckedChangeListener {

		DeleteBlueListener(DeleteChannelFilter filter) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DeleteChannelFilter.blueEnabled = isChecked;
		}
	}
