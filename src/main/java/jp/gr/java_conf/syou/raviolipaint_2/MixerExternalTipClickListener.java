/*
 * Click handler that opens the tip select dialog from the mixer panel, first unlocking the
 * activity and marking the owner visible if it was hidden; a click from a view whose context is
 * not MainActivity does nothing.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import app.dialog.TipSelectDialog;

/**
 * Opens the external tip select dialog from the tool panel.
 */
class MixerExternalTipClickListener implements View.OnClickListener {
    final MixerTool owner;

    MixerExternalTipClickListener(MixerTool owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        MainActivity activity = null;
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
        if (activity != null) {
            // Only a click while visible is false unlocks; later clicks skip this while visible
            // stays true.
            if (!owner.visible) {
                activity.setLocked(false);
                owner.visible = true;
            }
            FragmentManager fm = activity.getFragmentManager();
            TipSelectDialog dialog = TipSelectDialog.newInstance(2);
            dialog.show(fm, "tag");
        }
    }
}
