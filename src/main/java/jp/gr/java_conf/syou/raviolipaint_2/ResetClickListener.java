package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final Editor owner;

    ResetClickListener(Editor editor) {
        owner = editor;
    }

    @Override
    public void onClick(View v) {
        // Reset marks the edit as pending with state -2 and an empty rect, then redraws the
        // preview.
        owner.pending = true;
        owner.state = -2;
        owner.rect[3] = owner.rect[2] = owner.rect[1] = owner.rect[0] = 0;
        if (owner.controller.getActivity() != null && owner.controller.getActivity().getScreen() != null) {
            owner.controller.getActivity().getScreen().invalidate();
        }
    }
}
