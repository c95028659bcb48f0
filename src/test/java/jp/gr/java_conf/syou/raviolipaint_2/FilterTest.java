/*
 * Each test paints the current layer, then opens the filter popup from the sidebar menu. It picks
 * a filter in the popup's spinner, sets that filter's controls, presses OK and asserts on the
 * resulting layer pixels. The `options` field links the helpers: choose stores the selected
 * filter's option panel there, and option, slide, check, pick and ok all read it, so choose must
 * run first. Every UI step is followed by ShadowLooper.idleMainLooper so that listeners and posted
 * work finish before the next step or assertion.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter menu as a user reaches it: Menu, Filter, choose a filter, set its options, OK; then the
 * current layer's pixels. The filters keep their options in static fields, so each test sets every
 * option it relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
	private MainActivity activity;
	private Project project;
	/**
	 * Option panel of the filter last chosen; it is the second child of the popup's root view, and
	 * ok uses its parent to reach the OK button.
	 */
	private ViewGroup options;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks that setup() posted, so the project and views are ready before the
		// project is read.
		ShadowLooper.idleMainLooper();
		project = activity.getProject();
	}

	private Bitmap layer() {
		// Looked up on every call, so pixel reads follow whichever layer is current and see the
		// bitmap as it is after an undo.
		return project.getLayer(project.getCurrentIndex()).getBitmap();
	}

	private int px(int x, int y) {
		return layer().getPixel(x, y);
	}

	/** Paints the layer as one committed edit: vertical stripes `stripe` pixels wide, a then b. */
	private void paint(int a, int b, int stripe) {
		int w = project.width;
		int[] pixels = new int[w * project.height];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (i % w / stripe) % 2 == 0 ? a : b;
		// The write is wrapped in startEdit and commitEdit so the painted pixels are recorded as
		// an edit; the undo check in the negative test expects to return to exactly these pixels.
		project.startEdit();
		layer().setPixels(pixels, 0, w, 0, 0, w, project.height);
		project.commitEdit();
	}

	private View popup() {
		PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
		// Returns null once the window is dismissed, which lets a test assert that OK closed the
		// filter popup.
		return window != null && window.isShowing() ? window.getContentView() : null;
	}

	private void menu(int id) {
		activity.findViewById(R.id.sidebar_toggle_menu).performClick();
		ShadowLooper.idleMainLooper();
		// The popup is fetched after idling, so it is the menu window that the toggle just opened.
		popup().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the filter menu and picks the filter by its title. */
	private void choose(int title) {
		menu(R.id.action_filter);
		// The filter popup's root holds the filter spinner at child 0, the option panel at child 1
		// and the OK button at child 2.
		ViewGroup root = (ViewGroup) ((FilterView) popup()).getChildAt(0);
		Spinner spinner = (Spinner) root.getChildAt(0);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Compares every spinner item with the title string; if none matches, the selection
			// stays as it was.
			if (activity.getString(title).equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
		}
		// Lets the selection listener build the chosen filter's options before child 1 is read.
		ShadowLooper.idleMainLooper();
		options = (ViewGroup) root.getChildAt(1);
	}

	private void ok() {
		((ViewGroup) options.getParent()).getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
		// Depth-first and pre-order, so a group is counted before its children and indices follow
		// layout order.
		if (type.isInstance(view))
			out.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, out);
		}
	}

	private <T extends View> T option(Class<T> type, int n) {
		List<T> found = new ArrayList<>();
		collect(options, type, found);
		// n is zero-based among views of that class inside the option panel; too large an n throws
		// IndexOutOfBoundsException.
		return found.get(n);
	}

	/** Moves the n-th slider to value with one arrow-key press, as a keyboard user would. */
	private void slide(int n, int value) {
		CustomSeekbar bar = option(CustomSeekbar.class, n);
		SeekBar seekBar = bar.findViewById(R.id.custom_seekbar_seekbar);
		int delta = value - bar.getProgress();
		if (delta != 0) {
			int key = delta > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
			// The key step is set to the whole distance so one press lands on the target. For
			// example, from 100 to 200 the step becomes 100 and DPAD_RIGHT is sent once.
			seekBar.setKeyProgressIncrement(Math.abs(delta));
			seekBar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		// Checks that the CustomSeekbar reports the new value; a target outside the bar's range
		// would be clamped and fail here.
		assertEquals(value, bar.getProgress());
	}

	private void check(int n, boolean on) {
		CheckBox box = option(CheckBox.class, n);
		// Clicks only when the state differs, so the box's listener fires the way it would for a
		// user.
		if (box.isChecked() != on)
			box.performClick();
	}

	private void pick(int n, int position) {
		option(Spinner.class, n).setSelection(position);
		// Idling lets the spinner's selection listener run before OK reads the option.
		ShadowLooper.idleMainLooper();
	}

	private static void assertColor(int expected, int actual, int tolerance) {
		String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
		// Each ARGB channel is compared on its own against the tolerance; the message shows both
		// colours in hex.
		assertTrue(message, Math.abs(Color.alpha(expected) - Color.alpha(actual)) <= tolerance);
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance);
		assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance);
		assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
	}

	@Test
	public void negativeKeepsToTheSelectionAndUndoes() {
		int w = project.width;
		paint(0xffc83200, 0xffc83200, w);
		// Select two squares on a diagonal: a transparent mask pixel is selected, an opaque one
		// protected.
		Canvas canvas = new Canvas(project.getMask());
		canvas.drawColor(0xff000000);
		Paint clear = new Paint();
		clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The mask is made opaque and then two 100 × 100 squares are cleared, at (0, 0) and at
		// (100, 100).
		canvas.drawRect(0, 0, 100, 100, clear);
		canvas.drawRect(100, 100, 200, 200, clear);
		project.refreshMask();

		choose(R.string.filter_negative);
		check(0, true);
		check(1, true);
		check(2, true);
		ok();
		assertNull(popup());
		// Inverting 0xc83200 per channel gives 255−200 = 0x37, 255−50 = 0xcd and 255−0 = 0xff.
		// Points (150, 10) and (w−10, 10) lie outside both squares and must keep the original
		// colour.
		assertColor(0xff37cdff, px(10, 10), 1);
		assertColor(0xff37cdff, px(150, 150), 1);
		assertColor(0xffc83200, px(150, 10), 0);
		assertColor(0xffc83200, px(w - 10, 10), 0);

		menu(R.id.action_undo);
		assertColor(0xffc83200, px(10, 10), 0);
	}

	@Test
	public void saturationZeroTurnsGrey() {
		paint(0xffc83200, 0xffc83200, project.width);
		choose(R.string.filter_saturation);
		slide(0, 0);
		ok();
		int c = px(5, 5);
		assertEquals(Color.red(c), Color.green(c), 1);
		assertEquals(Color.red(c), Color.blue(c), 1);
		// With blue at 0, the expected grey is 0.213·200 + 0.715·50 = 78.35.
		assertEquals(0.213 * 200 + 0.715 * 50, Color.red(c), 2);
	}

	@Test
	public void copyChannelWritesTheChosenDestination() {
		paint(0xffc8320a, 0xffc8320a, project.width);
		choose(R.string.filter_copy_channel);
		pick(0, 0); // source red
		pick(1, 2); // destination blue
		check(0, true); // inverted
		ok();
		// The source red 0xc8 = 200 is inverted to 55 = 0x37 and replaces blue; red and green stay
		// as they were.
		assertColor(0xffc83237, px(5, 5), 1);
	}

	@Test
	public void customColorMatrixAppliesTypedValues() {
		paint(0xff006400, 0xff006400, project.width);
		choose(R.string.filter_custom_matrix);
		Spinner entry = option(Spinner.class, 0);
		EditText input = option(EditText.class, 0);
		// Row 0 (red out): no weights, offset 255.
		String[] row = {"0", "0", "0", "0", "255"};
		// One EditText serves every matrix entry: selecting entry i in the spinner chooses which
		// entry the typed text goes into.
		for (int i = 0; i < row.length; i++) {
			entry.setSelection(i);
			input.setText(row[i]);
		}
		// Entry 4 of row 0 is the offset, and it shows the typed 255 as a float.
		assertEquals("255.0", ((TextView) options.findViewById(R.id.second_float_param_4)).getText().toString());
		ok();
		assertEquals(255, Color.red(px(5, 5)));
	}

	@Test
	public void levelsMapsInputRangeOntoOutputRange() {
		paint(0xff4080c0, 0xff4080c0, project.width);
		choose(R.string.filter_level);
		slide(0, 0);
		slide(1, 255);
		slide(2, 0);
		slide(3, 255);
		// The neutral setting is not applied.
		ok();
		assertColor(0xff4080c0, px(5, 5), 0);

		// The output sliders 2 and 3 keep the 0 and 255 set above. Input 64..192 stretched onto
		// 0..255 maps 0x40 to 0, 0x80 to 127.5 and 0xc0 to 255.
		choose(R.string.filter_level);
		slide(0, 64);
		slide(1, 192);
		ok();
		assertColor(0xff0080ff, px(5, 5), 2);

		// This pass works on the previous result 0x0080ff: output 100..200 maps 0 to 100 (0x64),
		// 0x80 to about 150 (0x96) and 0xff to 200 (0xc8).
		choose(R.string.filter_level);
		slide(0, 0);
		slide(1, 255);
		slide(2, 100);
		slide(3, 200);
		ok();
		assertColor(0xff6496c8, px(5, 5), 2);
	}

	@Test
	public void gammaBrightensMidtones() {
		paint(0xff808080, 0xff000000, project.width / 2);
		choose(R.string.filter_gamma);
		slide(0, 200);
		ok();
		// Mid-grey 128 rises to about 180 (0xb4), while black stays black because a power curve
		// maps 0 to 0.
		assertColor(0xffb4b4b4, px(5, 5), 2);
		assertColor(0xff000000, px(project.width - 5, 5), 0);
	}

	@Test
	public void posterizeLeavesTheChosenSteps() {
		paint(0xff646464, 0xffc8c8c8, project.width / 2);
		choose(R.string.filter_posterize);
		slide(0, 2);
		ok();
		// With two levels, 100 (0x64) drops to 0 and 200 (0xc8) rises to 255.
		assertColor(0xff000000, px(5, 5), 0);
		assertColor(0xffffffff, px(project.width - 5, 5), 0);
	}

	@Test
	public void deleteAlphaFlattensOntoTheBackgroundColour() {
		paint(0x80ff0000, 0x00000000, project.width / 2);
		choose(R.string.filter_delete_alpha);
		ok();
		// The background colour is white at start.
		assertColor(0xffff7f7f, px(5, 5), 2);
		assertColor(0xffffffff, px(project.width - 5, 5), 0);
	}

	@Test
	public void blurSoftensOnlyNearTheEdge() {
		int half = project.width / 2;
		paint(0xff000000, 0xffffffff, half);
		choose(R.string.filter_blur);
		slide(0, 2);
		ok();
		int left = Color.red(px(half - 1, 5));
		int right = Color.red(px(half, 5));
		assertTrue(left > 20 && left < 128);
		assertTrue(right > 128 && right < 235);
		// Columns half−3 and half+2 are each three pixels from the nearest pixel of the other
		// colour, beyond a radius of 2, so they must stay pure.
		assertColor(0xff000000, px(half - 3, 5), 0);
		assertColor(0xffffffff, px(half + 2, 5), 0);
	}

	@Test
	public void customKernelAppliesTypedWeightsAndKeepsAlphaOnRequest() {
		paint(0xffffffff, 0x00000000, 1);
		choose(R.string.filter_convolution);
		Spinner entry = option(Spinner.class, 0);
		EditText input = option(EditText.class, 0);
		// Every pixel takes its right neighbour.
		for (int i = 0; i < 9; i++) {
			entry.setSelection(i);
			input.setText(i == 5 ? "1" : "0");
		}
		assertEquals("1.0", ((TextView) options.findViewById(R.id.float_param_5)).getText().toString());
		check(0, false);
		ok();
		// Even columns are opaque white and odd columns transparent, so column 10 takes the
		// transparent column 11 and column 11 takes the white column 12; after this pass the
		// stripes have swapped.
		assertEquals(0, Color.alpha(px(10, 5)));
		assertColor(0xffffffff, px(11, 5), 0);

		// Kept alpha: the opaque column stays opaque and takes its transparent neighbour's black.
		choose(R.string.filter_convolution);
		check(0, true);
		ok();
		assertEquals(0, Color.alpha(px(10, 5)));
		assertColor(0xff000000, px(11, 5), 0);
	}

	@Test
	public void mosaicAveragesEachBlock() {
		paint(0xff000000, 0xffffffff, 1);
		choose(R.string.filter_mozaic);
		slide(0, 4);
		ok();
		// Each 4 × 4 block holds two black and two white columns, so its mean of 127.5 rounds to
		// 0x80. (0, 0) and (1, 3) lie in the first block and (6, 6) in the second.
		assertColor(0xff808080, px(0, 0), 1);
		assertColor(0xff808080, px(1, 3), 1);
		assertColor(0xff808080, px(6, 6), 1);
	}

	@Test
	public void diffuseMovesPixelsWithinTheRadius() {
		int half = project.width / 2;
		paint(0xff000000, 0xffffffff, half);
		choose(R.string.filter_diffuse);
		slide(0, 2);
		ok();
		int moved = 0;
		for (int y = 0; y < project.height; y++) {
			assertColor(0xff000000, px(half - 3, y), 0);
			assertColor(0xffffffff, px(half + 2, y), 0);
			if (px(half - 1, y) != 0xff000000)
				moved++;
		}
		// Columns two and three pixels away from the edge must not change. The column next to the
		// edge must change in some rows but not in every row, as a random displacement within the
		// radius would.
		assertTrue(moved > 0 && moved < project.height);
	}

	@Test
	public void ditherTypesLeaveTwoLevelsInProportion() {
		for (int type = 0; type < 5; type++) {
			paint(0xff808080, 0xff808080, project.width);
			choose(R.string.filter_dither);
			pick(0, type);
			check(0, false);
			ok();
			int white = 0;
			for (int y = 0; y < 32; y++) {
				for (int x = 0; x < 32; x++) {
					int c = px(x, y);
					assertTrue("type " + type, c == 0xff000000 || c == 0xffffffff);
					if (c == 0xffffffff)
						white++;
				}
			}
			// Over the 32 × 32 = 1024 pixels, the white count must lie strictly between 358 and
			// 665.
			assertTrue("type " + type + ": " + white, white > 1024 * 35 / 100 && white < 1024 * 65 / 100);
		}
		// In colour each channel is dithered on its own.
		paint(0xffff8000, 0xffff8000, project.width);
		choose(R.string.filter_dither);
		pick(0, 0);
		check(0, true);
		ok();
		// Red at 255 and blue at 0 stay fixed, and only green at 0x80 is dithered to 0 or 0xff.
		// The second assertion requires the origin to differ from its right or lower neighbour.
		assertTrue(px(0, 0) == 0xffff0000 || px(0, 0) == 0xffffff00);
		assertTrue(px(0, 0) != px(1, 0) || px(0, 0) != px(0, 1));
	}

	@Test
	public void binarizeUsesThresholdAndColourFlag() {
		paint(0xffc86400, 0xffc86400, project.width);
		choose(R.string.filter_binarize);
		slide(0, 127);
		check(0, true);
		ok();
		// With colour on, each channel is thresholded at 127: red 200 becomes 255 and green 100
		// becomes 0.
		assertColor(0xffff0000, px(5, 5), 0);

		// Without colour the luminance decides: 76 for pure red.
		choose(R.string.filter_binarize);
		// This pass reads the previous result, pure red.
		slide(0, 100);
		check(0, false);
		ok();
		assertColor(0xff000000, px(5, 5), 0);
	}

	@Test
	public void grayscaleModes() {
		// For 0x1ef03c (30, 240, 60): 135 is (240+30)/2, 157 rounds 0.299·30 + 0.587·240 +
		// 0.114·60, and 110 is the mean of the three channels.
		int[] expected = {135, 157, 110, 60};
		for (int mode = 0; mode < 4; mode++) {
			paint(0xff1ef03c, 0xff1ef03c, project.width);
			choose(R.string.filter_grayscale);
			pick(0, mode);
			ok();
			int v = expected[mode];
			assertColor(Color.rgb(v, v, v), px(5, 5), 1);
		}
	}

	@Test
	public void colorHalftoneDrawsDots() {
		paint(0xff808080, 0xff808080, project.width);
		choose(R.string.filter_colorhalftone);
		slide(0, 4);
		ok();
		int dark = 0, light = 0, sum = 0;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				int r = Color.red(px(x, y));
				sum += r;
				if (r < 64) dark++;
				if (r > 192) light++;
			}
		}
		// Over 64 × 64 = 4096 pixels there must be both dark and light dots, and the mean red must
		// stay near the flat grey of 128.
		assertTrue(dark > 400 && light > 400);
		assertEquals(128, sum / 4096, 30);
	}
}
