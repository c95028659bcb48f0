/*
 * When the dialog view leaves the window, clears the listeners on the style spinner and the cut
 * checkbox, and unregisters itself so this runs at most once.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

class RegionSelectToolDetachCleaner implements View.OnAttachStateChangeListener {
	final RegionSelectTool tool;
	
	private final Spinner styleSpinner;
	private final CheckBox copyCheckBox;
	
	RegionSelectToolDetachCleaner(
			RegionSelectTool tool,
			Spinner styleSpinner,
			CheckBox copyCB) {
		this.tool = tool;
		this.styleSpinner = styleSpinner;
		this.copyCheckBox = copyCB;
	}
	
	@Override
	public void onViewAttachedToWindow(View v) {}
	
	@Override
	public void onViewDetachedFromWindow(View v) {
		// Removing itself first means a later detach of the same view does not call this again.
		v.removeOnAttachStateChangeListener(this);
		this.styleSpinner.setOnItemSelectedListener(null);
		this.copyCheckBox.setOnCheckedChangeListener(null);
	}
	
}
