package util;

import android.widget.CompoundButton;

	/**
	 * The constructor argument is ignored; the flag lives in a static field.
	 */
	class FlagCheckListener implements CompoundButton.OnCheckedChangeListener {

		FlagCheckListener(FloatParamTable options) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			FloatParamTable.flag = isChecked;
		}
	}
