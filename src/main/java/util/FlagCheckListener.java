package util;

import android.widget.CompoundButton;

	/**
	 * The constructor argument is ignored; the flag lives in a static field.
	 */
	class FlagCheckListener implements CompoundButton.OnCheckedChangeListener {

		FlagCheckListener(FloatValueOptions options) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			FloatValueOptions.flag = isChecked;
		}
	}
