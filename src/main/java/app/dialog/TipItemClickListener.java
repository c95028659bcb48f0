/*
 * Handles a tap in the storage tip grid by decoding the chosen PNG path and passing it, with the
 * path and the "dialogId" argument, to MainActivity.setToolImage, then closing the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;
import jp.gr.java_conf.syou.raviolipaint_2.MainActivity;

class TipItemClickListener implements AdapterView.OnItemClickListener {
    final TipSelectDialog dialog;

    TipItemClickListener(TipSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Activity activity = dialog.getActivity();
        if (activity != null && activity instanceof MainActivity) {
            final MainActivity main = (MainActivity) activity;
            String path = (String) parent.getItemAtPosition(position);
            // Decoded with argument 100, unlike the thumbnail's 50. The result is passed on even
            // if it is null.
            Bitmap tipImage = AppUtils.decodeSampledFile(path, 100);
            main.setToolImage(dialog.getArguments().getInt("dialogId", -1), path, tipImage);
        }
        dialog.dismiss();
    }
}
