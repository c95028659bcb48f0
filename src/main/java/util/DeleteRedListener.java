/*
 * Copies the checkbox state into the static DeleteChannelFilter.redEnabled, which the next
 * getMatrix call reads.
 */
package util;

import android.widget.CompoundButton;

	class DeleteRedListener implements CompoundButton.OnCheckedChangeListener {

		DeleteRedListener(DeleteChannelFilter filter) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DeleteChannelFilter.redEnabled = isChecked;
		}
	}
