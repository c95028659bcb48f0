/*
 * Exercises the fill, bucket, tone and text tools on a 640 x 480 dp screen through ToolSteps.
 * pick() chooses a tool by its id string, panel() opens that tool's settings, slide(), clicks and
 * spinners change them, and touch() or drag() send strokes to the canvas. Results are read
 * straight from the current layer's bitmap, as single pixels or as counts of painted pixels in a
 * box. Ctrl+Z between steps undoes the last paint, so each setting is tried on the same starting
 * layer.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static jp.gr.java_conf.syou.raviolipaint_2.ToolSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The area tools from the tool column: fill (10), bucket (11), tone (15) and text (16), each
 * drawn by touching the canvas and checked on the current layer's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp")
public class FillToolTest {

	private static int alpha(Bitmap b, int x, int y) {
		return Color.alpha(b.getPixel(x, y));
	}

	/**
	 * Sets the tool's style spinner, idles so its selection is handled, then closes the popup so
	 * later touches reach the canvas.
	 */
	private static void style(MainActivity activity, String tool, int position) {
		Spinner spinner = panel(activity, tool).findViewById(R.id.tool_arg_style);
		spinner.setSelection(position);
		ShadowLooper.idleMainLooper();
		activity.dismissPopup();
	}

	@Test
	public void fillPaintsRectangleEllipseAndLassoOnRelease() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		pick(activity, "10");

		touch(activity, MotionEvent.ACTION_DOWN, 10, 10);
		touch(activity, MotionEvent.ACTION_MOVE, 50, 50);
		assertEquals("nothing is painted before the finger lifts", 0, alpha(layer, 30, 30));
		touch(activity, MotionEvent.ACTION_UP, 50, 50);
		// The default foreground is opaque black, and (60, 30) lies outside the 10..50 box.
		assertEquals(0xff000000, layer.getPixel(30, 30));
		assertEquals(0, alpha(layer, 60, 30));

		// Style 1 is the ellipse; (102, 12) is inside the dragged box but outside the ellipse.
		style(activity, "10", 1);
		drag(activity, 100, 10, 160, 70);
		assertEquals(0xff000000, layer.getPixel(130, 40));
		assertEquals("ellipse leaves the box corner", 0, alpha(layer, 102, 12));

		style(activity, "10", 2);
		// The corners (200,10), (260,10) and (200,70) form a triangle whose long side follows x +
		// y = 270; (210, 20) sums to 230 and lies inside, (255, 65) sums to 320 and lies outside.
		drag(activity, 200, 10, 260, 10, 200, 70);
		assertEquals(0xff000000, layer.getPixel(210, 20));
		assertEquals("lasso closes back to its start", 0, alpha(layer, 255, 65));
	}

	@Test
	public void fillGradientAndTileImageFromPicker() throws Exception {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		View panel = panel(activity, "10");
		panel.findViewById(R.id.tool_arg_gradient).performClick();
		activity.dismissPopup();
		// The gradient runs top to bottom across the dragged 200 x 200 box.
		drag(activity, 0, 0, 200, 200);
		// foreground black at 100% at the top, background white at 50% at the bottom
		int top = layer.getPixel(100, 2);
		int bottom = layer.getPixel(100, 197);
		assertTrue(Color.alpha(top) > 240 && Color.red(top) < 20);
		// At the bottom, an alpha between 110 and 150 with red above 230 means white at about half
		// opacity.
		assertTrue(Color.alpha(bottom) > 110 && Color.alpha(bottom) < 150 && Color.red(bottom) > 230);

		panel = panel(activity, "10");
		panel.findViewById(R.id.tool_arg_gradient).performClick();
		// A second click on the gradient switch turns it off before the tile image is chosen.
		panel.findViewById(R.id.tool_arg_bitmap_tile).performClick();
		answerPicker(activity, 0xff0000ff, 4, 4);
		panel.findViewById(R.id.radio1).performClick();
		activity.dismissPopup();
		drag(activity, 300, 10, 340, 50);
		// The picked image's colour, 0xff0000ff, is what the fill leaves at (320, 30).
		assertEquals(0xff0000ff, layer.getPixel(320, 30));

		// without an image the image modes fall back to the colour
		panel = panel(activity, "10");
		panel.findViewById(R.id.tool_action_discard_bitmap_tile).performClick();
		activity.dismissPopup();
		drag(activity, 350, 10, 390, 50);
		assertEquals(0xff000000, layer.getPixel(370, 30));
	}

	@Test
	public void bucketFillFollowsThresholdExpansionAndSampledLayers() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		View panel = panel(activity, "10");
		// Density 0.5 makes a square of half-alpha black, which acts as the bucket's boundary.
		slide(panel, R.id.tool_arg_density, 0.5f);
		activity.dismissPopup();
		drag(activity, 20, 20, 60, 60);
		int half = layer.getPixel(40, 40);
		assertTrue(Color.alpha(half) > 100 && Color.alpha(half) < 160);

		pick(activity, "11");
		key(activity, KeyEvent.KEYCODE_X, 0); // white foreground
		// One point at (100, 100), outside the square, starts the flood.
		drag(activity, 100, 100);
		assertEquals(0xffffffff, layer.getPixel(100, 100));
		assertEquals(0xffffffff, layer.getPixel(5, 40));
		assertEquals("the 20% tolerance stops at the grey square", half, layer.getPixel(40, 40));
		// (21, 40) is just inside the square's left edge at x 20 and keeps the grey.
		assertEquals(half, layer.getPixel(21, 40));

		// Undo removes the white flood and keeps the grey square, so each bucket setting starts
		// from the same layer.
		key(activity, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		panel = panel(activity, "11");
		slide(panel, R.id.tool_arg_expansion, 0.3f);
		activity.dismissPopup();
		drag(activity, 100, 100);
		// Expansion 0.3 grows the fill to x 22 but leaves x 25 grey, which matches 3 px.
		assertEquals("grown 3 px into the square", 0xffffffff, layer.getPixel(22, 40));
		assertEquals(half, layer.getPixel(25, 40));

		key(activity, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		panel = panel(activity, "11");
		slide(panel, R.id.tool_arg_threshold, 0.7f);
		activity.dismissPopup();
		drag(activity, 100, 100);
		assertEquals("a 70% tolerance floods through the grey", 0xffffffff, layer.getPixel(40, 40));

		// an empty layer on top: the merged image bounds the fill, the layer alone does not
		key(activity, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		Project project = activity.getProject();
		// The grey square stays on layer 0 while the bucket paints on an empty layer above it.
		project.addLayer("Top");
		project.selectLayer(1);
		Bitmap top = layer(activity);
		panel = panel(activity, "11");
		slide(panel, R.id.tool_arg_threshold, 0.2f);
		activity.dismissPopup();
		drag(activity, 40, 40);
		assertEquals(0xffffffff, top.getPixel(40, 40));
		assertEquals(0, alpha(top, 100, 100));
		key(activity, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		panel = panel(activity, "11");
		// This switch makes the bucket look at the current layer alone; Top is clear everywhere,
		// so the flood reaches (100, 100) as well.
		panel.findViewById(R.id.tool_arg_view).performClick();
		activity.dismissPopup();
		drag(activity, 40, 40);
		assertEquals(0xffffffff, top.getPixel(100, 100));
	}

	@Test
	public void toneScreensADraggedRectangleAndALasso() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		pick(activity, "15");
		drag(activity, 10, 10, 60, 60);
		// A 50 x 50 box holds about 2500 pixels, so a count well below that and above 250 means
		// the area is only partly covered.
		int dots = painted(layer, 10, 10, 60, 60);
		assertTrue("a tone, not a solid fill: " + dots, dots > 250 && dots < 2500);
		assertEquals(0, painted(layer, 61, 0, 120, 70) + painted(layer, 0, 61, 70, 120));

		style(activity, "15", 1);
		drag(activity, 200, 10, 300, 10, 200, 110);
		int inside = painted(layer, 200, 10, 240, 50);
		assertTrue(inside > 200 && inside < 1600);
		// The lasso's long side runs from (300,10) to (200,110) along x + y = 310; the checked box
		// starts at 262 + 62 = 324, beyond it.
		assertEquals("nothing past the lasso's diagonal", 0, painted(layer, 262, 62, 300, 110));

		// a U whose left arm has a vertex at y 165, between two edges going the same way
		drag(activity, 10, 150, 20, 150, 20, 165, 20, 180, 40, 180, 40, 150, 50, 150, 50, 190, 10, 190);
		// At y 165 the left arm, x 10 to 20, must be painted and the gap between the arms, x 21 to
		// 39, must stay clear.
		assertTrue(painted(layer, 10, 165, 20, 166) > 0);
		assertEquals("nothing in the notch", 0, painted(layer, 21, 165, 39, 166));

		// full-size square dots at half opacity: pixel 0 of a lasso that starts left of x 0 gets
		// the same strength as the rest
		View panel = panel(activity, "15");
		((Spinner) panel.findViewById(R.id.tool_tone_style)).setSelection(1);
		// Start density 1 and density 0.5, with the tone style spinner at position 1.
		slide(panel, R.id.tool_arg_density_start, 1f);
		slide(panel, R.id.tool_arg_density, 0.5f);
		activity.dismissPopup();
		// The lasso begins half a pixel left of the layer; pixel 0 must match pixel 5 and stay
		// below alpha 200.
		drag(activity, -0.5f, 250, 60, 250, 60, 300, -0.5f, 300);
		assertTrue(alpha(layer, 5, 275) < 200);
		assertEquals(alpha(layer, 5, 275), alpha(layer, 0, 275));
	}

	@Test
	public void textTypedInTheDialogIsRasterisedByDone() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		pick(activity, "16");
		// The drag from (20, 20) to (300, 120) sets the text box.
		drag(activity, 20, 20, 300, 120);
		View panel = panel(activity, "16");
		panel.findViewById(R.id.tool_arg_text).performClick();
		// Types into the dialog tagged edit_text_tool_string; the panel's text field then shows
		// the same string.
		enterText(activity, "edit_text_tool_string", "iiiiiiii");
		assertEquals("iiiiiiii", ((TextView) panel.findViewById(R.id.tool_arg_text)).getText().toString());
		View done = panel.findViewById(R.id.tool_arg_text_done);
		assertFalse("Done waits for the licence checkbox", done.isEnabled());
		panel.findViewById(R.id.tool_arg_text_licence_comply).performClick();
		done.performClick();
		// The count over the top 640 x 140 equals the count inside the box, so no pixel fell
		// outside it.
		int sans = painted(layer, 0, 0, 640, 140);
		assertTrue(sans > 20);
		assertEquals("all inside the box", sans, painted(layer, 20, 20, 300, 120));
		int sansRight = right(layer);

		key(activity, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		assertEquals(0, painted(layer, 0, 0, 640, 140));
		((Spinner) panel.findViewById(R.id.tool_arg_text_family)).setSelection(2);
		// The panel stays open after Done, so its views are reused after the undo; Done then
		// redraws with family position 2.
		ShadowLooper.idleMainLooper();
		done.performClick();
		assertTrue("monospace i's are wider", right(layer) > sansRight + 10);

		key(activity, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		panel.findViewById(R.id.tool_arg_text_vertical).performClick();
		done.performClick();
		int[] box = box(layer);
		// A height more than three times the width shows the text ran in a column.
		assertTrue("a column: " + box[2] + "x" + box[3], box[3] > 3 * box[2]);

		// a character outside the BMP is drawn whole, in the emoji font's colours, in a column and
		// in a row
		key(activity, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		panel.findViewById(R.id.tool_arg_text).performClick();
		// A surrogate pair encoding a single code point above U+FFFF.
		enterText(activity, "edit_text_tool_string", "\uD83D\uDE00");
		done.performClick();
		assertTrue(coloured(layer) > 100);
		key(activity, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		panel.findViewById(R.id.tool_arg_text_vertical).performClick();
		done.performClick();
		assertTrue(coloured(layer) > 100);
	}

	/** Counts the pixels of the top-left 640 x 140 that are neither grey nor clear. */
	private static int coloured(Bitmap b) {
		int n = 0;
		for (int y = 0; y < 140; y++) {
			for (int x = 0; x < 640; x++) {
				int c = b.getPixel(x, y);
				// A grey pixel has equal red and blue, so only pixels where they differ by more
				// than 30 are counted.
				if (Color.alpha(c) > 0 && Math.abs(Color.red(c) - Color.blue(c)) > 30) n++;
			}
		}
		return n;
	}

	@Test
	public void textBoxHandlesAtHalfResolution() {
		// Written before start() so the activity reads the scale when it resumes.
		FileJobSteps.prefs("prefs_screen_scale", "1");
		MainActivity activity = start();
		pick(activity, "16");
		drag(activity, 20, 20, 300, 120);
		// bounds is read live from the tool; index 0 is left, 1 top and 2 right, in canvas units.
		float[] bounds = ((TextTool) activity.toolManager.currentTool).bounds;
		Project p = activity.getProject();
		// a drawn handle is 16dp on the screen, here in canvas units
		float h = 16 * activity.getResources().getDisplayMetrics().density / (p.getScale() * activity.screen.displayScale);
		// The press lands h up and left of the corner, and the 30-unit drag moves the corner from
		// (20, 20) to (50, 50).
		drag(activity, 20 - h, 20 - h, 50 - h, 50 - h);
		assertEquals("the top-left handle's middle drags the corner", 50, bounds[0], 1);
		assertEquals(50, bounds[1], 1);
		// A press 3h right of the right edge at 300 moves the whole box 10 units: left goes from
		// 50 to 60 and right from 300 to 310.
		drag(activity, 300 + 3 * h, 60, 310 + 3 * h, 60);
		assertEquals("a press past the right handle moves the box", 60, bounds[0], 1);
		assertEquals(310, bounds[2], 1);
	}

	private static int right(Bitmap b) {
		int[] box = box(b);
		// One past the rightmost painted x.
		return box[0] + box[2];
	}

	/** left, top, width, height of the painted pixels in the top-left 640 x 140. */
	private static int[] box(Bitmap b) {
		int[] pixels = new int[640 * 140];
		// One getPixels call reads the 640 x 140 region with stride 640, so pixel (x, y) is at y *
		// 640 + x.
		b.getPixels(pixels, 0, 640, 0, 0, 640, 140);
		int l = 640, t = 140, r = -1, d = -1;
		for (int y = 0; y < 140; y++) {
			for (int x = 0; x < 640; x++) {
				if ((pixels[y * 640 + x] >>> 24) != 0) {
					l = Math.min(l, x);
					r = Math.max(r, x);
					t = Math.min(t, y);
					d = Math.max(d, y);
				}
			}
		}
		// With nothing painted, l stays 640 and r stays -1, which gives a width of -640.
		return new int[] {l, t, r - l + 1, d - t + 1};
	}
}
