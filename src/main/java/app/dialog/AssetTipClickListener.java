/*
 * Handles a tap in the asset grid by decoding the chosen asset and passing it, with its path and
 * the dialog's "dialogId" argument, to MainActivity.setToolImage, then closing the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;
import jp.gr.java_conf.syou.raviolipaint_2.MainActivity;

class AssetTipClickListener implements AdapterView.OnItemClickListener {
    final AssetTipDialog dialog;

    AssetTipClickListener(AssetTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Activity activity = dialog.getActivity();
        if (activity != null && activity instanceof MainActivity) {
            final MainActivity main = (MainActivity) activity;
            // The adapter's getItem yields the asset path string, so this cast holds.
            String path = (String) parent.getItemAtPosition(position);
            try {
                Bitmap tipImage = AppUtils.loadAssetBitmap(
                        parent.getContext(), path, 1);
                main.setToolImage(dialog.getArguments().getInt("dialogId", -1), path, tipImage);
            }
            catch (IOException e) {
            }
        }
        // Runs after any tap, including a failed decode or a host that is not MainActivity, so the
        // picker closes either way.
        dialog.dismiss();
    }
}
