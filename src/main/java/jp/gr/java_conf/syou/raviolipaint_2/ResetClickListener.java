/*
 * Click handler that resets the text tool's placement. It marks the text as placed, sets the
 * handle to -2, zeroes all four bounds, and invalidates the screen when one exists.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final TextTool owner;

    ResetClickListener(TextTool editor) {
        owner = editor;
    }

    @Override
    public void onClick(View v) {
        owner.placed = true;
        owner.handle = -2;
        owner.bounds[3] = owner.bounds[2] = owner.bounds[1] = owner.bounds[0] = 0;
        if (owner.controller.getActivity() != null && owner.controller.getActivity().getScreen() != null) {
            owner.controller.getActivity().getScreen().invalidate();
        }
    }
}
