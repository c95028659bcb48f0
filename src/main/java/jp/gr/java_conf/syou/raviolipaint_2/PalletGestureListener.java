package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A long press empties the pressed palette cell; every other gesture is left to ColorPalletView's
 * own touch handling.
 */
class PalletGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * This listener only reads pallet.tapping and pallet.touchedIndex; it never sets them.
     */
    final ColorPalletView pallet;

    PalletGestureListener(ColorPalletView pallet) {
        this.pallet = pallet;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Not consumed, so ColorPalletView still handles ACTION_DOWN itself.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Only while the finger is still on the pressed cell; an invalid index is ignored.
        if (pallet.tapping) {
            pallet.setColorAt(pallet.touchedIndex, 0);
            // Redrawn after the change so the emptied cell shows at once.
            pallet.invalidate();
        }
    }
}
