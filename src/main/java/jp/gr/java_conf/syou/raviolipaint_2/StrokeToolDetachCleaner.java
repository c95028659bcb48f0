/*
 * Clears the listeners that StrokeTool.addControls attached to its ten controls once the panel's
 * view is detached from the window. It removes itself first so that the cleanup runs only once per
 * registration. After that, changes made to the controls no longer reach the tool.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

class StrokeToolDetachCleaner implements View.OnAttachStateChangeListener {
    final StrokeTool tool;

    /**
     * The four seekbars, for width, alpha, miter and dash scale, whose listeners are set to null
     * on detach.
     */
    private final CustomSeekbar widthSeekbar;
    private final CustomSeekbar alphaSeekbar;
    private final CustomSeekbar miterSeekbar;
    private final CustomSeekbar dashScaleSeekbar;

    private final CheckBox antialiasCheckBox;

    /**
     * The five spinners. Nulling their selection listeners also stops them from unlocking the
     * activity.
     */
    private final Spinner pathStyleSpinner;
    private final Spinner blendModeSpinner;
    private final Spinner capSpinner;
    private final Spinner joinSpinner;
    private final Spinner dashSpinner;

    /**
     * The arguments come in the order addControls passes them: four seekbars, then the path style,
     * blend mode, cap, join and dash spinners, and the check box last. None may be null, because
     * detach uses each one without checking.
     */
    StrokeToolDetachCleaner(final StrokeTool tool, final CustomSeekbar widthSeekbar, final CustomSeekbar alphaSeekbar, final CustomSeekbar miterSeekbar, final CustomSeekbar dashScaleSeekbar, final Spinner pathStyleSpinner, final Spinner blendModeSpinner, final Spinner capSpinner, final Spinner joinSpinner, final Spinner dashSpinner, final CheckBox antialiasCheckBox) {
        this.tool = tool;
        this.widthSeekbar = widthSeekbar;
        this.alphaSeekbar = alphaSeekbar;
        this.miterSeekbar = miterSeekbar;
        this.dashScaleSeekbar = dashScaleSeekbar;
        this.pathStyleSpinner = pathStyleSpinner;
        this.blendModeSpinner = blendModeSpinner;
        this.capSpinner = capSpinner;
        this.joinSpinner = joinSpinner;
        this.dashSpinner = dashSpinner;
        this.antialiasCheckBox = antialiasCheckBox;
    }

    @Override
    public void onViewAttachedToWindow(final View view) {
    }

    @Override
    public void onViewDetachedFromWindow(final View view) {
        // Unregisters itself from within the callback, so a later detach of the same view will not
        // call it again.
        view.removeOnAttachStateChangeListener(this);
        // From here on the controls stop writing into the tool, even if the panel is shown again
        // without being rebuilt.
        this.widthSeekbar.setListener(null);
        this.alphaSeekbar.setListener(null);
        this.miterSeekbar.setListener(null);
        this.dashScaleSeekbar.setListener(null);
        this.pathStyleSpinner.setOnItemSelectedListener(null);
        this.blendModeSpinner.setOnItemSelectedListener(null);
        this.capSpinner.setOnItemSelectedListener(null);
        this.joinSpinner.setOnItemSelectedListener(null);
        this.dashSpinner.setOnItemSelectedListener(null);
        this.antialiasCheckBox.setOnCheckedChangeListener(null);
    }
}
