/*
 * Holds every control of a spot tool panel and, when the panel's view leaves the window,
 * unregisters itself and sets each control's listener to null. The constructor only stores the
 * controls and the attach callback does nothing, so all of the work happens in a single detach.
 * Whoever builds the panel must add this object as an attach-state listener on the view that gets
 * detached. StrokeTool does the same with StrokeToolDetachCleaner.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

class SpotDetachListener implements View.OnAttachStateChangeListener {
    final SpotTool tool;

    /**
     * Four text labels, each of which gets its click listener cleared on detach.
     */
    private final TextView label1;
    private final TextView label2;
    private final TextView label3;
    private final TextView label4;
    /**
     * Seventeen custom seekbars, declared out of numeric order; each one is assigned from the
     * parameter with the same number and cleared through setListener.
     */
    private final CustomSeekbar seekbar1;
    private final CustomSeekbar seekbar10;
    private final CustomSeekbar seekbar11;
    private final CustomSeekbar seekbar12;
    private final CustomSeekbar seekbar13;
    private final CustomSeekbar seekbar14;
    private final CustomSeekbar seekbar15;
    private final CustomSeekbar seekbar16;
    private final CustomSeekbar seekbar17;
    private final CustomSeekbar seekbar2;
    private final CustomSeekbar seekbar3;
    private final CustomSeekbar seekbar4;
    private final CustomSeekbar seekbar5;
    private final CustomSeekbar seekbar6;
    private final CustomSeekbar seekbar7;
    private final CustomSeekbar seekbar8;
    private final CustomSeekbar seekbar9;

    /**
     * Five check boxes and two spinners, whose change and selection listeners are set to null on
     * detach.
     */
    private final CheckBox checkBox1;
    private final CheckBox checkBox2;
    private final CheckBox checkBox3;
    private final CheckBox checkBox4;
    private final CheckBox checkBox5;
    private final Spinner spinner1;
    private final Spinner spinner2;
    /**
     * Cleared through setOnClickListener, like the labels and the image button.
     */
    private final CustomByteMapButton byteMapButton;
    private final ImageButton imageButton;

    /**
     * Parameters come in this order: labels, seekbars 1 to 17, check boxes, spinners, the byte map
     * button, then the image button. None may be null, because the detach callback dereferences
     * every one of them without checking.
     */
    SpotDetachListener(final SpotTool tool, final TextView label1, final TextView label2, final TextView label3, final TextView label4, final CustomSeekbar seekbar1, final CustomSeekbar seekbar2, final CustomSeekbar seekbar3, final CustomSeekbar seekbar4, final CustomSeekbar seekbar5, final CustomSeekbar seekbar6, final CustomSeekbar seekbar7, final CustomSeekbar seekbar8, final CustomSeekbar seekbar9, final CustomSeekbar seekbar10, final CustomSeekbar seekbar11, final CustomSeekbar seekbar12, final CustomSeekbar seekbar13, final CustomSeekbar seekbar14, final CustomSeekbar seekbar15, final CustomSeekbar seekbar16, final CustomSeekbar seekbar17, final CheckBox checkBox1, final CheckBox checkBox2, final CheckBox checkBox3, final CheckBox checkBox4, final CheckBox checkBox5, final Spinner spinner1, final Spinner spinner2, final CustomByteMapButton byteMapButton, final ImageButton imageButton) {
        this.tool = tool;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.seekbar1 = seekbar1;
        this.seekbar2 = seekbar2;
        this.seekbar3 = seekbar3;
        this.seekbar4 = seekbar4;
        this.seekbar5 = seekbar5;
        this.seekbar6 = seekbar6;
        this.seekbar7 = seekbar7;
        this.seekbar8 = seekbar8;
        this.seekbar9 = seekbar9;
        this.seekbar10 = seekbar10;
        this.seekbar11 = seekbar11;
        this.seekbar12 = seekbar12;
        this.seekbar13 = seekbar13;
        this.seekbar14 = seekbar14;
        this.seekbar15 = seekbar15;
        this.seekbar16 = seekbar16;
        this.seekbar17 = seekbar17;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.spinner1 = spinner1;
        this.spinner2 = spinner2;
        this.byteMapButton = byteMapButton;
        this.imageButton = imageButton;
    }

    /**
     * Nothing happens on attach, and after the first detach this object is no longer registered,
     * so it gets no later attach events.
     */
    @Override
    public void onViewAttachedToWindow(final View view) {
    }

    /**
     * Runs once per registration. It drops every listener these controls hold, so after a detach
     * none of them can reach the tool through those listeners.
     */
    @Override
    public void onViewDetachedFromWindow(final View view) {
        // The listener removes itself before doing anything else, so this view never calls it
        // again. A panel that is reattached keeps its controls with null listeners unless it is
        // built again.
        view.removeOnAttachStateChangeListener(this);
        this.label1.setOnClickListener(null);
        this.label2.setOnClickListener(null);
        this.label3.setOnClickListener(null);
        this.label4.setOnClickListener(null);
        // CustomSeekbar takes its listener through its own setListener method, not a platform
        // setter, so each seekbar is cleared that way.
        this.seekbar1.setListener(null);
        this.seekbar2.setListener(null);
        this.seekbar3.setListener(null);
        this.seekbar4.setListener(null);
        this.seekbar5.setListener(null);
        this.seekbar6.setListener(null);
        this.seekbar7.setListener(null);
        this.seekbar8.setListener(null);
        this.seekbar9.setListener(null);
        this.seekbar10.setListener(null);
        this.seekbar11.setListener(null);
        this.seekbar12.setListener(null);
        this.seekbar13.setListener(null);
        this.seekbar14.setListener(null);
        this.seekbar15.setListener(null);
        this.seekbar16.setListener(null);
        this.seekbar17.setListener(null);
        // Passing null to setOnCheckedChangeListener leaves the check boxes toggleable, but a
        // toggle no longer reaches any handler.
        this.checkBox1.setOnCheckedChangeListener(null);
        this.checkBox2.setOnCheckedChangeListener(null);
        this.checkBox3.setOnCheckedChangeListener(null);
        this.checkBox4.setOnCheckedChangeListener(null);
        this.checkBox5.setOnCheckedChangeListener(null);
        // Both spinners lose their selection listener, so a selection change after detach leaves
        // the spot tool as it is.
        this.spinner1.setOnItemSelectedListener(null);
        this.spinner2.setOnItemSelectedListener(null);
        // The byte map button and the image button are cleared last. Each one is handled like the
        // four labels.
        this.byteMapButton.setOnClickListener(null);
        this.imageButton.setOnClickListener(null);
    }
}
