/*
 * Stores the selected spinner position as the static CopyChannelFilter.targetChannel;
 * onNothingSelected leaves the previous channel unchanged.
 */
package util;

import android.view.View;
import android.widget.AdapterView;

	class TargetChannelListener implements AdapterView.OnItemSelectedListener {

		TargetChannelListener(CopyChannelFilter options) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			CopyChannelFilter.targetChannel = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
