package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * Colour popup: the HSV wheel and the palette on the two pages of a flipper, the RGB sliders with
 * their labels on a preview of the main colour, and buttons to flip the page and to swap the main
 * and sub colours. HSV values are kept in thousandths (hue 0..360000, saturation and value
 * 0..1000), fine enough that an RGB colour comes back unchanged.
 */
public class ColorPanel extends LinearLayout implements PageChangeListener {
    ColorListener listener;
    PageChangeListener pageListener;
    /**
     * Main colour as 0..255 channels; getColor builds from these alone, not from the HSV fields.
     */
    int red, green, blue;
    /**
     * Rewritten from red, green and blue on every updateViews; read back into them by refresh.
     */
    int primaryHue, primarySaturation, primaryValue;
    /**
     * The sub colour is kept only as HSV, and getSubColor converts it on each call.
     */
    int secondaryHue, secondarySaturation, secondaryValue;
    SeekBar redSeekBar, greenSeekBar, blueSeekBar;
    TextView redLabel, greenLabel, blueLabel;
    View colorPreview;
    ColorPickerView colorPickerView;
    private final ColorPalletView colorPalletView;
    private final ViewFlipper flipper;
    private final ImageButton nextButton;
    private final ImageButton backButton;

    public ColorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Page 0 is the wheel, page 1 the palette.
        flipper = new ViewFlipper(context);
        colorPickerView = new ColorPickerView(context, null);
        colorPalletView = new ColorPalletView(context, null);
        flipper.addView(colorPickerView);
        flipper.addView(colorPalletView);
        // Weight 1 lets the flipper take the height the sliders and buttons leave over.
        addView(flipper, new LayoutParams(AppUtils.dpToPixelsRounded(240, context),
                AppUtils.dpToPixelsRounded(200, context), 1));

        // One listener serves all three sliders.
        RgbSliderListener sliderListener = new RgbSliderListener(this);
        LinearLayout preview = new LinearLayout(context);
        preview.setOrientation(VERTICAL);
        redLabel = new TextView(context);
        greenLabel = new TextView(context);
        blueLabel = new TextView(context);
        redSeekBar = addSlider(preview, redLabel, sliderListener);
        greenSeekBar = addSlider(preview, greenLabel, sliderListener);
        blueSeekBar = addSlider(preview, blueLabel, sliderListener);
        colorPreview = preview;
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The two flip buttons share one place; only one of them is visible at a time.
        FrameLayout flipButtons = new FrameLayout(context);
        nextButton = new ImageButton(context);
        nextButton.setImageResource(android.R.drawable.ic_media_next);
        backButton = new ImageButton(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        flipButtons.addView(nextButton);
        flipButtons.addView(backButton);
        nextButton.setOnClickListener(new FlipperNextClickListener(this, flipper, nextButton, backButton));
        backButton.setOnClickListener(new FlipBackClickListener(this, flipper, backButton, nextButton));
        ImageButton swapButton = new ImageButton(context);
        swapButton.setImageResource(android.R.drawable.ic_menu_rotate);
        swapButton.setOnClickListener(new SwapColorClickListener(this));
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(flipButtons, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(swapButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        colorPickerView.setListener(new ColorSelectionListener(this));
        colorPalletView.setListener(new ColorSelectionListener(this));
        // The panel is its own page listener and forwards pages to the colour listener.
        pageListener = this;
        // Starts on the wheel and sets the flip buttons' visibility to match.
        setState(0);
    }

    private SeekBar addSlider(LinearLayout preview, TextView label, RgbSliderListener sliderListener) {
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(255);
        seekBar.setOnSeekBarChangeListener(sliderListener);
        LinearLayout row = new LinearLayout(getContext());
        row.addView(label, new LayoutParams(AppUtils.dpToPixelsRounded(56, getContext()), LayoutParams.WRAP_CONTENT));
        row.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        preview.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    /**
     * Scales the float HSV by 1000 and rounds, e.g. hue 210.5 becomes 210500 and saturation 0.25
     * becomes 250.
     */
    private static int[] toHsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return new int[]{Math.round(hsv[0] * 1000), Math.round(hsv[1] * 1000), Math.round(hsv[2] * 1000)};
    }

    /**
     * Inverse of toHsv: 210500, 250, 1000 go back as 210.5, 0.25, 1.0.
     */
    private static int fromHsv(int hue, int saturation, int value) {
        return Color.HSVToColor(new float[]{hue / 1000f, saturation / 1000f, value / 1000f});
    }

    /**
     * Only the stored values change; sliders, labels and wheel show it after updateViews or
     * refresh.
     */
    public void setColor(int color) {
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        int[] hsv = toHsv(color);
        primaryHue = hsv[0];
        primarySaturation = hsv[1];
        primaryValue = hsv[2];
    }

    public void setSubColor(int color) {
        int[] hsv = toHsv(color);
        secondaryHue = hsv[0];
        secondarySaturation = hsv[1];
        secondaryValue = hsv[2];
    }

    public int getColor() {
        return Color.rgb(red, green, blue);
    }

    public int getSubColor() {
        return fromHsv(secondaryHue, secondarySaturation, secondaryValue);
    }

    /**
     * Shows the flipper page: 0 the wheel, 1 the palette.
     */
    public void setState(int page) {
        // Button visibility is read back from the flipper rather than taken from page.
        flipper.setDisplayedChild(page);
        nextButton.setVisibility(flipper.getDisplayedChild() == 0 ? VISIBLE : INVISIBLE);
        backButton.setVisibility(flipper.getDisplayedChild() == 0 ? INVISIBLE : VISIBLE);
    }

    /**
     * Takes the main colour from the primary HSV values and shows it everywhere.
     */
    public void refresh() {
        // Here the primary HSV values are the source; red, green and blue are overwritten from
        // them.
        int color = fromHsv(primaryHue, primarySaturation, primaryValue);
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        // The wheel is always set here, unlike updateViews, which leaves it alone on page 0.
        colorPickerView.setColor(color);
        updateViews();
    }

    /**
     * Stores red, green and blue as the primary HSV values and shows them on the sliders, labels,
     * preview and palette. The wheel is set only while the palette is shown, so a drag on the
     * wheel keeps its own hue and saturation.
     */
    public void updateViews() {
        int color = getColor();
        // Since the HSV is recomputed from the 8-bit channels, values a drag left between two RGB
        // colours are replaced by the rounded ones.
        int[] hsv = toHsv(color);
        primaryHue = hsv[0];
        primarySaturation = hsv[1];
        primaryValue = hsv[2];
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);
        redLabel.setText("R " + red);
        greenLabel.setText("G " + green);
        blueLabel.setText("B " + blue);
        colorPreview.setBackgroundColor(color);
        // White labels on dark colours, black on light: a weighted brightness with green counting
        // most, e.g. pure green gives 4*255/7=145, so labels turn black.
        int gray = (2 * red + 4 * green + blue) / 7 < 127 ? 255 : 0;
        int textColor = Color.rgb(gray, gray, gray);
        redLabel.setTextColor(textColor);
        greenLabel.setTextColor(textColor);
        blueLabel.setTextColor(textColor);
        // Empty palette cells take this colour when pressed.
        colorPalletView.setColor(color);
        if (flipper.getDisplayedChild() != 0) {
            colorPickerView.setColor(color);
        }
    }

    public void setOnColorSelectedListener(ColorListener listener) {
        this.listener = listener;
    }

    /**
     * The page goes to the listener's onPageChanged, which MainActivity keeps as
     * colorPickerState, so the popup reopens on the same page.
     */
    @Override
    public void onPageChanged(int page) {
        // With no colour listener set, page changes are dropped.
        if (listener != null) {
            listener.onPageChanged(page);
        }
    }
}
