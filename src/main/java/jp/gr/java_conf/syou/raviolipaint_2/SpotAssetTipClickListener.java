package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import app.dialog.AssetTipDialog;

/**
 * Opens the asset tip dialog; also ends any running preview, since a dialog over an unfinished shape
 * would leave the activity locked.
 */
class SpotAssetTipClickListener implements View.OnClickListener {
    final SpotTool tool;

    SpotAssetTipClickListener(SpotTool spotTool) {
        this.tool = spotTool;
    }

    @Override
    public void onClick(final View view) {
        final Context context = view.getContext();
        // Only a MainActivity context can be unlocked and supply the fragment manager; any other
        // context makes the click do nothing.
        if (context instanceof MainActivity) {
            MainActivity mainActivity;
            if ((mainActivity = (MainActivity)context) != null) {
                // The activity is unlocked only while tool.visible is false; once it is set, later
                // clicks open the dialog without unlocking.
                if (!this.tool.visible) {
                    mainActivity.setLocked(false);
                    this.tool.visible = true;
                }
                final FragmentManager fragmentManager = mainActivity.getFragmentManager();
                // A new dialog on each click, shown under the tag "tag", as in the Mixer asset tip
                // listener.
                AssetTipDialog.newInstance(1, "tip").show(fragmentManager, "tag");
            }
        }
    }
}
