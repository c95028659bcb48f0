/*
 * Undoes the wiring made by TextTool.addControls once the tool panel leaves the window: the detach
 * callback unregisters itself and sets to null every listener that addControls gave to the panel's
 * views. With the listeners gone, the views no longer call into the TextTool or into the small
 * listener objects that hold it. The views are handed over by addControls at registration, so the
 * detach step needs no lookups by id.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

class TextToolDetachCleaner implements View.OnAttachStateChangeListener {
    final TextTool textTool;
    /**
     * The licence-compliance checkbox whose listener enables the done button.
     */
    private final CheckBox licenceBox;
    private final Button doneButton;
    private final Button resetButton;
    private final TextView textView;
    private final ImageButton clearButton;
    private final ImageButton editButton;
    private final CustomSeekbar densityBar;
    private final CustomSeekbar textSizeBar;
    private final CustomSeekbar lineSpaceBar;
    private final CustomSeekbar fontSpaceBar;
    private final ToggleButton boldToggle;
    private final ToggleButton italicToggle;
    private final ToggleButton underlineToggle;
    private final ToggleButton strikeToggle;
    private final CheckBox forceItalicBox;
    private final CheckBox antialiasBox;
    private final CheckBox hintingBox;
    private final CheckBox verticalBox;
    private final CheckBox forceVerticalBox;
    private final Spinner blendSpinner;
    private final Spinner familySpinner;
    private final Spinner externalSpinner;

    /**
     * Parameters take textSizeBar before densityBar, the reverse of the field order; addControls
     * passes its bars in this parameter order.
     */
    TextToolDetachCleaner(TextTool textTool, CheckBox licenceBox, Button doneButton, Button resetButton,
                          TextView textView, ImageButton clearButton, ImageButton editButton,
                          CustomSeekbar textSizeBar, CustomSeekbar densityBar, CustomSeekbar lineSpaceBar,
                          CustomSeekbar fontSpaceBar, ToggleButton boldToggle, ToggleButton italicToggle,
                          ToggleButton underlineToggle, ToggleButton strikeToggle, CheckBox forceItalicBox,
                          CheckBox antialiasBox, CheckBox hintingBox, CheckBox verticalBox, CheckBox forceVerticalBox,
                          Spinner blendSpinner, Spinner familySpinner, Spinner externalSpinner) {
        this.textTool = textTool;
        this.licenceBox = licenceBox;
        this.doneButton = doneButton;
        this.resetButton = resetButton;
        this.textView = textView;
        this.clearButton = clearButton;
        this.editButton = editButton;
        this.densityBar = densityBar;
        this.textSizeBar = textSizeBar;
        this.lineSpaceBar = lineSpaceBar;
        this.fontSpaceBar = fontSpaceBar;
        this.boldToggle = boldToggle;
        this.italicToggle = italicToggle;
        this.underlineToggle = underlineToggle;
        this.strikeToggle = strikeToggle;
        this.forceItalicBox = forceItalicBox;
        this.antialiasBox = antialiasBox;
        this.hintingBox = hintingBox;
        this.verticalBox = verticalBox;
        this.forceVerticalBox = forceVerticalBox;
        this.blendSpinner = blendSpinner;
        this.familySpinner = familySpinner;
        this.externalSpinner = externalSpinner;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // Unused
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Removing itself makes the cleanup one-shot: if the same view is attached again, this
        // listener will not run a second time.
        view.removeOnAttachStateChangeListener(this);
        // Each setter call with null drops the reference the widget holds to its listener, and
        // with it the chain back to the TextTool.
        licenceBox.setOnCheckedChangeListener(null);
        doneButton.setOnClickListener(null);
        resetButton.setOnClickListener(null);
        textView.setOnClickListener(null);
        clearButton.setOnClickListener(null);
        editButton.setOnClickListener(null);
        // CustomSeekbar uses its own setListener rather than a platform listener setter, so it is
        // cleared the same way, with null.
        densityBar.setListener(null);
        textSizeBar.setListener(null);
        lineSpaceBar.setListener(null);
        fontSpaceBar.setListener(null);
        boldToggle.setOnCheckedChangeListener(null);
        italicToggle.setOnCheckedChangeListener(null);
        underlineToggle.setOnCheckedChangeListener(null);
        strikeToggle.setOnCheckedChangeListener(null);
        forceItalicBox.setOnCheckedChangeListener(null);
        antialiasBox.setOnCheckedChangeListener(null);
        hintingBox.setOnCheckedChangeListener(null);
        verticalBox.setOnCheckedChangeListener(null);
        forceVerticalBox.setOnCheckedChangeListener(null);
        // Clearing these drops the blend-mode, font-family and external-font listeners that
        // addControls built around the tool.
        blendSpinner.setOnItemSelectedListener(null);
        familySpinner.setOnItemSelectedListener(null);
        // addControls sets this listener only when external storage was mounted, so the spinner
        // may have none to clear.
        if (externalSpinner.getOnItemSelectedListener() != null) {
            externalSpinner.setOnItemSelectedListener(null);
        }
    }
}
