/*
 * Copies the color checkbox's checked state into BinarizeFilter's static color flag, which each
 * later binarize pass reads.
 */
package util;

import android.widget.CompoundButton;

class BinarizeColorListener implements CompoundButton.OnCheckedChangeListener {
    final BinarizeFilter filter;
    BinarizeColorListener(BinarizeFilter owner) {
        super();
        filter = owner;
    }
    @Override
    public void onCheckedChanged(CompoundButton sender, boolean isChecked) {
        BinarizeFilter.color = isChecked;
    }
}
