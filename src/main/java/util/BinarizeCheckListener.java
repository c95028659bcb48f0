package util;

import android.widget.CompoundButton;

/**
 * Mirrors the checkbox state into the static colour flag.
 */
class BinarizeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BinarizeFilter filter;
    BinarizeCheckListener(BinarizeFilter owner) {
        super();
        filter = owner;
    }
    @Override
    public void onCheckedChanged(CompoundButton sender, boolean isChecked) {
        // Takes effect on the next apply call.
        BinarizeFilter.color = isChecked;
    }
}
