/*
 * Attach-state listener that cleans up when the tone controls view is detached from the window. It
 * clears every listener ToneTool.addControls set on the checkbox, the three spinners and the six
 * seekbars, and it unregisters itself. After that, the detached widgets no longer call into the
 * tool.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

class ToneToolDetachCleaner implements View.OnAttachStateChangeListener {

    final ToneTool owner;
    private final CheckBox gradientBox;
    private final Spinner styleSpinner;
    private final Spinner blendSpinner;
    private final Spinner toneSpinner;
    private final CustomSeekbar densityStartBar;
    private final CustomSeekbar densityStopBar;
    private final CustomSeekbar angleBar;
    private final CustomSeekbar densityBar;
    private final CustomSeekbar sizeBar;
    private final CustomSeekbar subPixelsBar;

    ToneToolDetachCleaner(ToneTool tone, CheckBox gradient, Spinner style, Spinner blend, Spinner type,
                        CustomSeekbar densityStart, CustomSeekbar densityStop, CustomSeekbar angle,
                        CustomSeekbar density, CustomSeekbar size, CustomSeekbar subPixels) {
        owner = tone;
        gradientBox = gradient;
        styleSpinner = style;
        blendSpinner = blend;
        toneSpinner = type;
        densityStartBar = densityStart;
        densityStopBar = densityStop;
        angleBar = angle;
        densityBar = density;
        sizeBar = size;
        subPixelsBar = subPixels;
    }

    /**
     * Nothing happens on attach; all the work is done on detach.
     */
    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Removing itself first means a later reattach and detach of the same view will not run
        // this cleanup again.
        v.removeOnAttachStateChangeListener(this);
        gradientBox.setOnCheckedChangeListener(null);
        styleSpinner.setOnItemSelectedListener(null);
        blendSpinner.setOnItemSelectedListener(null);
        toneSpinner.setOnItemSelectedListener(null);
        densityStartBar.setListener(null);
        densityStopBar.setListener(null);
        angleBar.setListener(null);
        densityBar.setListener(null);
        sizeBar.setListener(null);
        subPixelsBar.setListener(null);
    }
}
