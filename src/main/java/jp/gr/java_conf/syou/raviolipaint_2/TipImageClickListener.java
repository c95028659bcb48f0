/*
 * Click listener for the tip image button: when the view's context is MainActivity, it asks that
 * activity to start its image picker with code 5.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.view.View;

class TipImageClickListener implements View.OnClickListener{
	final BitmapSpotTool tool;
	TipImageClickListener(BitmapSpotTool tool){
		this.tool = tool;
	}

	@Override
	public void onClick(View v) {
		Context c = v.getContext();
		if (c instanceof MainActivity) {
			MainActivity activity = (MainActivity) c;
			if (activity != null) {
				activity.startImagePicker(5);
			}
		}

	}
}
