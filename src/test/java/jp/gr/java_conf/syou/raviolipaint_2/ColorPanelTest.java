/*
 * Drives the colour popup through a real activity under Robolectric. Each test opens the popup
 * with the colour button or with W, then works its controls with synthetic touches, arrow keys or
 * clicks. It reads the result from the tool manager, from the colour button's drawn pixels, from
 * the current layer's bitmap or from the palette's preference file. The helpers idle the main
 * looper after each gesture, so posted work has run before the asserts. Inner views are reached by
 * fixed child positions, so changing the panel's layout order changes what they find.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The colour popup opened from the colour button (or W): wheel and value bar, RGB sliders, palette,
 * swap and page flip, and where the chosen colour goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPanelTest {
	/**
	 * A new activity for each test; every helper reads colours, views and preferences through it.
	 */
	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work posted during setup before a test reads view sizes such as the wheel's
		// width or the button's height.
		ShadowLooper.idleMainLooper();
	}

	private PopupWindow window() {
		// Robolectric records each popup the application shows; after open() or pressW() the
		// latest one is the colour popup, as long as no other popup has opened since.
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	private ColorPanel open() {
		activity.findViewById(R.id.top_sub_bar_color).performClick();
		ShadowLooper.idleMainLooper();
		// The cast throws ClassCastException if the latest popup holds anything other than a
		// ColorPanel.
		return (ColorPanel) window().getContentView();
	}

	private void pressW() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W));
		ShadowLooper.idleMainLooper();
	}

	/** The flip (next, back) and swap buttons, in the panel's bottom row. */
	private static View button(ColorPanel panel, int index) {
		ViewGroup row = (ViewGroup) panel.getChildAt(2);
		// Indexes 0 and 1 come from the row's first child, itself a group, and index 2 is the
		// row's second child; for example button(panel, 2) returns row.getChildAt(1).
		return index < 2 ? ((ViewGroup) row.getChildAt(0)).getChildAt(index) : row.getChildAt(1);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0; the event is recycled
		// once the synchronous dispatch returns.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		// The looper is idled only after the up, so work posted by the press or the release runs
		// before the caller checks state.
		ShadowLooper.idleMainLooper();
	}

	/** Moves an RGB slider to value with one arrow-key press. */
	private static void slide(SeekBar seekBar, int value) {
		int delta = value - seekBar.getProgress();
		int key = delta > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		// Setting the increment to |delta| makes a single arrow press land exactly on the value;
		// for example, from 0 to 200 the increment is 200 and DPAD_RIGHT is sent.
		seekBar.setKeyProgressIncrement(Math.abs(delta));
		// onKeyDown is called on the bar directly, so focus and the window's key dispatch are not
		// involved.
		seekBar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		assertEquals(value, seekBar.getProgress());
	}

	/** The front square of the colour button, as drawn. */
	private int buttonColor() {
		View button = activity.findViewById(R.id.top_sub_bar_color);
		// The button is drawn into an off-screen ARGB_8888 bitmap of its laid-out size, then
		// sampled 35% across and down; a 100 x 60 button is read at (35, 21).
		Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));
		return bitmap.getPixel(button.getWidth() * 35 / 100, button.getHeight() * 35 / 100);
	}

	private int stored(int cell) {
		// The cell index is the key; -1 comes back for a cell never written, which tells it apart
		// from the 0 of an emptied cell.
		return activity.getSharedPreferences("COLO_PALLET_VIEW", Context.MODE_PRIVATE).getInt(String.valueOf(cell), -1);
	}

	@Test
	public void wheelAndValueBarGiveTheColourToTheButtonAndTheBrush() {
		ColorPanel panel = open();
		View wheel = panel.colorPickerView;
		// Every position is a fraction of the wheel view's measured size, with cx and cy as the
		// centre point the taps use and r as the distance out from it, so the taps scale with the
		// screen.
		float w = wheel.getWidth(), cx = w * 0.45f, cy = wheel.getHeight() * 0.5f, r = w * 0.35f;
		// Black at start: the value bar's top gives full value, then the wheel's right edge red.
		tap(wheel, w * 0.92f, cy - r * 1.1f);
		// cx + 0.9r on the centre row sits toward the wheel's right side; the asserts expect full
		// red with green and blue at 25, within 10 either way.
		tap(wheel, cx + r * 0.9f, cy);
		int color = activity.toolManager.getColor();
		assertEquals(255, Color.red(color));
		assertEquals(25, Color.green(color), 10);
		assertEquals(25, Color.blue(color), 10);
		// The button's sampled pixel must equal the exact int the tool manager returns, so no tint
		// or blend is applied to the front square.
		assertEquals(color, buttonColor());

		// W closes the popup, so the touches that follow reach the canvas and not the panel.
		pressW();
		assertFalse(window().isShowing());
		View screen = activity.findViewById(R.id.screen1);
		// A stroke of ten 5 px diagonal steps from (20, 100) to (70, 150).
		touch(screen, MotionEvent.ACTION_DOWN, 20, 100);
		for (int i = 1; i <= 10; i++)
			touch(screen, MotionEvent.ACTION_MOVE, 20 + i * 5, 100 + i * 5);
		touch(screen, MotionEvent.ACTION_UP, 70, 150);
		ShadowLooper.idleMainLooper();
		Project project = activity.getProject();
		Bitmap layer = project.getLayer(project.getCurrentIndex()).getBitmap();
		// densest starts as 0, fully clear; the scan over a 90 x 90 box keeps the pixel with the
		// highest alpha, because soft stroke edges hold weaker colour.
		int densest = 0;
		for (int y = 80; y < 170; y++) {
			for (int x = 0; x < 90; x++) {
				if (Color.alpha(layer.getPixel(x, y)) > Color.alpha(densest))
					densest = layer.getPixel(x, y);
			}
		}
		// Alpha above 64 shows the brush really painted; red and green may differ by up to 3 from
		// the chosen colour.
		assertTrue(Color.alpha(densest) > 64);
		assertEquals(Color.red(color), Color.red(densest), 3);
		assertEquals(Color.green(color), Color.green(densest), 3);
	}

	@Test
	public void rgbSlidersSetTheColour() {
		ColorPanel panel = open();
		slide(panel.redSeekBar, 200);
		slide(panel.greenSeekBar, 100);
		// Red 200 is 0xc8 and green 100 is 0x64, with blue left at 0, so the opaque colour is
		// 0xffc86400.
		assertEquals(0xffc86400, activity.toolManager.getColor());
		assertEquals("R 200", panel.redLabel.getText().toString());
		assertEquals(0xffc86400, buttonColor());
	}

	@Test
	public void swapExchangesMainAndSubColours() {
		ColorPanel panel = open();
		// Index 2 is the swap button; afterwards main is white and sub is black, and the button
		// shows the new main colour.
		button(panel, 2).performClick();
		assertEquals(0xffffffff, activity.toolManager.getColor());
		assertEquals(0xff000000, activity.toolManager.getBackgroundColor());
		assertEquals(0xffffffff, buttonColor());
	}

	@Test
	public void paletteStoresPicksAndEmptiesCells() {
		ColorPanel panel = open();
		slide(panel.redSeekBar, 200);
		// Index 0 flips to the next page; the palette is the second child of the panel's first
		// child and must now be visible.
		button(panel, 0).performClick();
		ShadowLooper.idleMainLooper();
		View palette = ((ViewGroup) panel.getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, palette.getVisibility());

		// A long press empties the first cell (a preset).
		touch(palette, MotionEvent.ACTION_DOWN, 4, 4);
		// Advancing the looper by one second lets the long-press timeout fire while the finger is
		// still down.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(palette, MotionEvent.ACTION_UP, 4, 4);
		assertEquals(0, stored(0));
		// A tap on the empty cell stores the current colour.
		tap(palette, 4, 4);
		// Red 200 with green and blue at 0 is stored as 0xffc80000.
		assertEquals(0xffc80000, stored(0));
		// With another colour chosen, a tap on the stored cell picks it again.
		slide(panel.redSeekBar, 0);
		assertEquals(0xff000000, activity.toolManager.getColor());
		tap(palette, 4, 4);
		assertEquals(0xffc80000, activity.toolManager.getColor());
	}

	@Test
	public void wKeyTogglesThePopupAndItReopensOnTheSamePage() {
		pressW();
		assertTrue(window().isShowing());
		int height = window().getHeight();
		// The popup's height must be positive and no taller than the canvas view.
		assertTrue(height > 0 && height <= activity.findViewById(R.id.screen1).getHeight());
		ColorPanel panel = (ColorPanel) window().getContentView();
		// Flips to the second page before closing, so the reopen shows which page was kept.
		button(panel, 0).performClick();

		pressW();
		assertFalse(window().isShowing());
		pressW();
		panel = (ColorPanel) window().getContentView();
		// Reopened on the second page, the wheel is GONE.
		assertEquals(View.GONE, panel.colorPickerView.getVisibility());

		// Index 1 flips back; the two W presses that follow close and reopen the popup, which must
		// now show the wheel.
		button(panel, 1).performClick();
		pressW();
		pressW();
		panel = (ColorPanel) window().getContentView();
		assertEquals(View.VISIBLE, panel.colorPickerView.getVisibility());
	}
}
