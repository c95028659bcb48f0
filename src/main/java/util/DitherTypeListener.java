/*
 * Stores the selected spinner position as DitherFilter.ditherType; onNothingSelected does nothing,
 * so the last type stays in place.
 */
package util;

import android.view.View;
import android.widget.AdapterView;

	class DitherTypeListener implements AdapterView.OnItemSelectedListener {

		DitherTypeListener(DitherFilter filter) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			DitherFilter.ditherType = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
