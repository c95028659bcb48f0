/*
 * Unhooks the mixer tool panel's widgets when that panel is detached from its window. The tool
 * passes in each control it wired up: five labels, eighteen seekbars, three checkboxes, the mode
 * spinner, the byte map button and an image button. It registers this object on the panel, and on
 * detach the object removes itself and nulls each control's listener so the detached views stop
 * calling into the tool and no longer hold its handlers.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Cleans up widget bindings when the mixer tool panel is detached.
 */
class MixerDetachListener implements View.OnAttachStateChangeListener {
    final MixerTool owner;
    /**
     * The labels are kept because they carry click listeners that must be released, not just text.
     */
    private final TextView label1;
    private final TextView label2;
    private final TextView label3;
    private final TextView label4;
    private final TextView label5;
    private final CustomSeekbar seekbar1;
    private final CustomSeekbar seekbar2;
    private final CustomSeekbar seekbar3;
    private final CustomSeekbar seekbar4;
    private final CustomSeekbar seekbar5;
    private final CustomSeekbar seekbar6;
    private final CustomSeekbar seekbar7;
    private final CustomSeekbar seekbar8;
    private final CustomSeekbar seekbar9;
    private final CustomSeekbar seekbar10;
    private final CustomSeekbar seekbar11;
    private final CustomSeekbar seekbar12;
    private final CustomSeekbar seekbar13;
    private final CustomSeekbar seekbar14;
    private final CustomSeekbar seekbar15;
    private final CustomSeekbar seekbar16;
    private final CustomSeekbar seekbar17;
    private final CustomSeekbar seekbar18;
    private final CheckBox checkBox1;
    private final CheckBox checkBox2;
    private final CheckBox checkBox3;
    private final Spinner modeSpinner;
    private final CustomByteMapButton byteMapButton;
    private final ImageButton imageButton;

    /**
     * All arguments are stored as given with no null checks, so each widget passed must be
     * non-null or onViewDetachedFromWindow throws when it reaches that widget.
     */
    MixerDetachListener(MixerTool owner, TextView label1, TextView label2, TextView label3,
                        TextView label4, TextView label5,
                        CustomSeekbar seekbar1, CustomSeekbar seekbar2, CustomSeekbar seekbar3,
                        CustomSeekbar seekbar4, CustomSeekbar seekbar5, CustomSeekbar seekbar6,
                        CustomSeekbar seekbar7, CustomSeekbar seekbar8, CustomSeekbar seekbar9,
                        CustomSeekbar seekbar10, CustomSeekbar seekbar11, CustomSeekbar seekbar12,
                        CustomSeekbar seekbar13, CustomSeekbar seekbar14, CustomSeekbar seekbar15,
                        CustomSeekbar seekbar16, CustomSeekbar seekbar17, CustomSeekbar seekbar18,
                        CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3,
                        Spinner modeSpinner, CustomByteMapButton byteMapButton, ImageButton imageButton) {
        this.owner = owner;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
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
        this.seekbar18 = seekbar18;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.modeSpinner = modeSpinner;
        this.byteMapButton = byteMapButton;
        this.imageButton = imageButton;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // No behavior on attach.
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Self-removal comes first so one registration runs at most once; a re-inflated panel
        // needs a new instance registered.
        view.removeOnAttachStateChangeListener(this);
        // Labels only lose their click listeners; their text and colours are left as they are.
        label1.setOnClickListener(null);
        label2.setOnClickListener(null);
        label3.setOnClickListener(null);
        label4.setOnClickListener(null);
        label5.setOnClickListener(null);
        // Each seekbar is released the same way; a seekbar added to the panel needs a field, a
        // constructor argument and a line here, or its listener stays attached after detach.
        seekbar1.setListener(null);
        seekbar2.setListener(null);
        seekbar3.setListener(null);
        seekbar4.setListener(null);
        seekbar5.setListener(null);
        seekbar6.setListener(null);
        seekbar7.setListener(null);
        seekbar8.setListener(null);
        seekbar9.setListener(null);
        seekbar10.setListener(null);
        seekbar11.setListener(null);
        seekbar12.setListener(null);
        seekbar13.setListener(null);
        seekbar14.setListener(null);
        seekbar15.setListener(null);
        seekbar16.setListener(null);
        seekbar17.setListener(null);
        seekbar18.setListener(null);
        // Checkboxes and the spinner only lose their listeners; checked state and selection are
        // not changed.
        checkBox1.setOnCheckedChangeListener(null);
        checkBox2.setOnCheckedChangeListener(null);
        checkBox3.setOnCheckedChangeListener(null);
        modeSpinner.setOnItemSelectedListener(null);
        // Only click listeners are cleared on these two buttons; unlike the fill tool cleaner, no
        // image is removed from the image button.
        byteMapButton.setOnClickListener(null);
        imageButton.setOnClickListener(null);
    }
}
