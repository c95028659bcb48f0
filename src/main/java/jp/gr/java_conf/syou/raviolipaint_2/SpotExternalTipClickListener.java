package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import app.dialog.TipSelectDialog;

/**
 * Opens the external tip selection dialog, ending any running preview first so the activity is not left
 * locked behind it.
 */
class SpotExternalTipClickListener implements View.OnClickListener {
    /**
     * Kept so a click can end the tool's active gesture before the dialog opens.
     */
    final SpotTool tool;

    SpotExternalTipClickListener(SpotTool spotTool) {
        this.tool = spotTool;
    }

    @Override
    public void onClick(final View view) {
        final Context context = view.getContext();
        // A click whose view context is not MainActivity itself, for example a wrapping context,
        // does nothing at all.
        if (context instanceof MainActivity) {
            MainActivity mainActivity;
            if ((mainActivity = (MainActivity)context) != null) {
                // Same check as the spot spinner listeners: visible false means a gesture is
                // active.
                if (!this.tool.visible) {
                    mainActivity.setLocked(false);
                    this.tool.visible = true;
                }
                final FragmentManager fragmentManager = mainActivity.getFragmentManager();
                // The dialog is built with argument 2 and added to the activity's fragment manager
                // under the tag "tag".
                TipSelectDialog.newInstance(2).show(fragmentManager, "tag");
            }
        }
    }
}
