/*
 * Copies the checkbox state into the static DeleteChannelFilter.greenEnabled, which the next
 * getMatrix call reads.
 */
package util;

import android.widget.CompoundButton;

	class DeleteGreenListener implements CompoundButton.OnCheckedChangeListener {

		DeleteGreenListener(DeleteChannelFilter filter) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DeleteChannelFilter.greenEnabled = isChecked;
		}
	}
