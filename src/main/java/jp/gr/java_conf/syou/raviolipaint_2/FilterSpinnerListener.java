/*
 * Switches the colour-matrix tool's filter when a spinner item is picked. The position becomes
 * filterIndex, which toFilterStyle maps to a new FilterParams from FilterFactory, and that
 * object's option widgets replace the old ones in the container.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import util.FilterFactory;

class FilterSpinnerListener implements
android.widget.AdapterView.OnItemSelectedListener {
final ColorMatrixTool owner;
private final android.widget.LinearLayout filterParent;

FilterSpinnerListener(ColorMatrixTool owner, LinearLayout filterParent) {
	this.owner = owner;
	this.filterParent = filterParent;
}

@Override
public void onItemSelected(AdapterView<?> parent, View view, int position,
		long id) {
	if (!owner.visible) {
		owner.constraints.getActivity().setLocked(false);
		owner.visible = true;
	}
	owner.filterIndex = position;
	owner.optionPanel = FilterFactory.createColorFilter(ColorMatrixTool.toFilterStyle(owner.filterIndex));
	// The container is cleared first so that only the new filter's options are shown.
	filterParent.removeAllViews();
	owner.optionPanel.buildOptions(filterParent, filterParent.getContext());
}

@Override
public void onNothingSelected(AdapterView<?> parent) {

}

}
