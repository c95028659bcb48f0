/*
 * On click, asks MainActivity to start the image picker with request id 5. This happens only when
 * the clicked view's context is that activity itself.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.view.View;

class PickImageClickListener implements View.OnClickListener {
    final FillTool host;
    PickImageClickListener(FillTool host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity;
        Context context = v.getContext();
        // Any other context type, including a wrapper around the activity, leaves activity null
        // and the click is ignored.
        if (context instanceof MainActivity) {
            activity = (MainActivity)context;
        }
        else
            activity = null;

        if (activity != null)
            activity.startImagePicker(5);
    }
}
