/*
 * Turns the checked radio button into the host BucketFillTool's fillMode: radio0, radio1 and
 * radio2 give 0, 1 and 2.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.widget.RadioGroup;

class BucketFillModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    final BucketFillTool host;

    BucketFillModeRadioListener(BucketFillTool host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(checkedId){
            case R.id.radio0:
                host.fillMode = 0;
                break;
            case R.id.radio1:
                host.fillMode = 1;
                break;
            case R.id.radio2:
                host.fillMode = 2;
                break;
            // Any other id falls back to mode 0, including the -1 that RadioGroup reports when its
            // check is cleared.
            default:
                host.fillMode = 0;
                break;
        }
    }
}
