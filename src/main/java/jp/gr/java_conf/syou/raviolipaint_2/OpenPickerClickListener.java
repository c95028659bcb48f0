/*
 * On click, starts the image picker with request id 5, but only when the view's context is a
 * MainActivity.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.view.View;

class OpenPickerClickListener implements View.OnClickListener {
    final BucketFillTool host;

    OpenPickerClickListener(BucketFillTool host) {
        this.host = host;
    }
    @Override
    public void onClick(View v) {
        MainActivity activity;
        Context context = v.getContext();
        // A context of any other type, such as a wrapper around the activity, fails this test and
        // the click does nothing.
        if (context instanceof MainActivity) {
            activity = (MainActivity)context;
        }
        else
            activity = null;

        if (activity != null)
            activity.startImagePicker(5);
    }
}
