/*
 * Spinner handler that stores the chosen position in owner.pathStyle; if owner.visible is false,
 * it first calls setLocked(false) on the activity and sets visible to true.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.AdapterView;

class BitmapSpotPathStyleListener implements AdapterView.OnItemSelectedListener{

    final BitmapSpotTool owner;

    /** コンストラクタ */
    BitmapSpotPathStyleListener(BitmapSpotTool owner){
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (!owner.visible) {
            owner.constraints.getActivity().setLocked(false);
            owner.visible = true;
        }
        owner.pathStyle = pos;
    }

    /**
     * A cleared selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
