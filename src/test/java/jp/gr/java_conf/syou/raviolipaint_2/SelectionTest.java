/*
 * Exercises copy, cut, paste and the selection tool by driving the running MainActivity through
 * drags, toolbar taps, panel widgets and key chords, then reading back three things: the current
 * layer bitmap, the alpha of the project's selection mask, and the clipboard image stored in the
 * cache directory. Each test starts its own activity and paints black rectangles as fixtures, so
 * every asserted coordinate is either inside such a rectangle or just past its edge. Order matters
 * throughout: a panel is opened, a spinner or button is changed, and the popup is dismissed before
 * the next drag reaches the canvas, or the drag would go to the popup instead.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static jp.gr.java_conf.syou.raviolipaint_2.ToolSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Copy/cut (tool 13) with the transform tool that places the copy, paste, and the selection tool
 * (14) with its panel buttons and shortcuts. The selection mask is opaque where pixels are
 * protected, clear where they are selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp")
public class SelectionTest {
	/**
	 * Opaque black in ARGB; unpainted layer pixels compare equal to 0, which is why the tests
	 * contrast BLACK with 0.
	 */
	private static final int BLACK = 0xff000000;

	/**
	 * Only the alpha channel of the mask pixel is read, so assertions compare against 0 or 255 (or
	 * a value in between after a blur) whatever colour the mask uses.
	 */
	private static int mask(MainActivity activity, int x, int y) {
		return Color.alpha(activity.getProject().getMask().getPixel(x, y));
	}

	/**
	 * The clipboard is read back from cache.png in the activity's cache directory;
	 * BitmapFactory.decodeFile returns null when that file is absent, so this is only called after
	 * a copy or cut has written it.
	 */
	private static Bitmap clipboard(MainActivity activity) {
		return BitmapFactory.decodeFile(new File(activity.getCacheDir(), "cache.png").getPath());
	}

	/**
	 * Tool 10 fills the dragged rectangle with black, e.g. (10,10)-(110,110) leaves (20,20) and
	 * (80,80) black and (5,5) clear.
	 */
	private static void blackSquare(MainActivity activity, int x0, int y0, int x1, int y1) {
		pick(activity, "10");
		drag(activity, x0, y0, x1, y1);
	}

	/**
	 * The spinner's item-selected callback is delivered through the main looper, so the looper is
	 * idled before the popup is dismissed and the next drag uses the new choice.
	 */
	private static void spinner(View panel, int id, int position) {
		((Spinner) panel.findViewById(id)).setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void copyOpensTheTransformToolAndApplyPlacesIt() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		blackSquare(activity, 10, 10, 110, 110);
		pick(activity, "13");
		// Copies (0,0)-(120,120): the copy is 120 px square, its pixel (50,50) lies in the black
		// square and (5,5) lies outside it, so that pixel is transparent.
		drag(activity, 0, 0, 120, 120);
		Bitmap copy = clipboard(activity);
		assertEquals(120, copy.getWidth());
		assertEquals(120, copy.getHeight());
		assertEquals(BLACK, copy.getPixel(50, 50));
		assertEquals(0, copy.getPixel(5, 5));

		// Pressing at (60,60) and releasing at (160,160) shifts the copy from (0,0) to (100,100).
		// Layer (165,165) then shows copy (65,65), which is black, and (205,205) shows copy
		// (105,105), still inside the square that ends at 110. Layer (215,215) shows copy
		// (115,115), which is outside the square and stays clear.
		drag(activity, 60, 60, 110, 110, 160, 160); // the copy opened at its centre; move it by 100
		assertEquals("not placed before apply", 0, layer.getPixel(165, 165));
		toolbar(activity, 0, 0);
		assertEquals(BLACK, layer.getPixel(165, 165));
		assertEquals(BLACK, layer.getPixel(205, 205));
		assertEquals(0, layer.getPixel(215, 215));
		assertEquals("a copy keeps the source", BLACK, layer.getPixel(20, 20));

		key(activity, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		assertEquals("placing is one undo step", 0, layer.getPixel(165, 165));
	}

	@Test
	public void cutClearsTheAreaCancelDropsItAndALassoCutPutsBackWhole() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		blackSquare(activity, 10, 10, 110, 110);
		View panel = panel(activity, "13");
		panel.findViewById(R.id.tool_arg_cut).performClick();
		activity.dismissPopup();
		// Cutting (0,0)-(60,60) clears only the overlapping part of the square: (30,30) is
		// emptied, (80,80) is untouched, and the removed pixels sit in the clipboard at the same
		// offset.
		drag(activity, 0, 0, 60, 60);
		assertEquals(0, layer.getPixel(30, 30));
		assertEquals(BLACK, layer.getPixel(80, 80));
		assertEquals(BLACK, clipboard(activity).getPixel(30, 30));
		toolbar(activity, 1, 0); // cancel
		// After a cancel, apply finds nothing to place, so the cut area stays empty: cancelling
		// does not put the pixels back.
		toolbar(activity, 0, 0); // no transform left to apply
		assertEquals(0, layer.getPixel(30, 30));

		panel = panel(activity, "13");
		spinner(panel, R.id.tool_arg_type, 1);
		activity.dismissPopup();
		// With cut type 1, the four drag points trace the 40 by 30 outline (60,70)-(100,100)
		// inside the remaining black area; (80,70) on its top edge is cut while (80,69) just above
		// it stays.
		drag(activity, 60, 70, 100, 70, 100, 100, 60, 100);
		assertEquals(0, layer.getPixel(80, 70));
		assertEquals(BLACK, layer.getPixel(80, 69));
		toolbar(activity, 0, 0); // apply where it was cut
		assertEquals("top row of the lasso", BLACK, layer.getPixel(80, 70));
		assertEquals(BLACK, layer.getPixel(80, 99));
		// The expected count is 40 × 30 = 1200, the full area from (60,70) to (100,100), so the
		// whole cut shape returns, top row included.
		assertEquals(40 * 30, painted(layer, 60, 70, 100, 100));
	}

	@Test
	public void pasteFromTheClipboardAndFromTheGallery() throws Exception {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		// Source 1 is the clipboard; nothing has been copied yet, so the paste reports an empty
		// clipboard.
		key(activity, KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);
		chooseItem(activity, "tag_s_select_paste_source", 1);
		assertEquals("Clipboard is empty.", ShadowToast.getTextOfLatestToast());

		blackSquare(activity, 10, 10, 50, 50);
		pick(activity, "13");
		drag(activity, 0, 0, 60, 60);
		// Cancelling the transform leaves the copied pixels in the clipboard without placing them,
		// so the next paste has something to place.
		toolbar(activity, 1, 0);
		key(activity, KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);
		chooseItem(activity, "tag_s_select_paste_source", 1);
		toolbar(activity, 0, 0);
		Project project = activity.getProject();
		// The view centre is converted from scaled-canvas to canvas coordinates. The 60 px copy is
		// placed centred there, so (cx,cy) shows copy pixel (30,30), which is black. Point cx-25
		// shows copy x 5, left of the square that began at 10, so it is clear.
		int cx = project.toCanvasX(0.5f * activity.screen.getScaledCanvasWidth());
		int cy = project.toCanvasY(0.5f * activity.screen.getScaledCanvasHeight());
		assertEquals("placed at the view centre", BLACK, layer.getPixel(cx, cy));
		assertEquals(0, layer.getPixel(cx - 25, cy));

		View panel = panel(activity, "14");
		panel.findViewById(R.id.action_paste).performClick();
		chooseItem(activity, "tag_s_select_paste_source", 0);
		// Source 0 goes through the picker, answered with a green image sized 20 and 10. It lands
		// centred on the same point, so (cx,cy) turns green, while (cx,cy+7) lies beyond the
		// image's half height and still shows the earlier black paste.
		answerPicker(activity, 0xff00ff00, 20, 10);
		toolbar(activity, 0, 0);
		assertEquals(0xff00ff00, layer.getPixel(cx, cy));
		assertEquals(BLACK, layer.getPixel(cx, cy + 7));
	}

	@Test
	public void selectToolShapesAndOperationsEditTheMask() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		blackSquare(activity, 300, 10, 350, 50);
		pick(activity, "14");
		// A plain drag replaces the selection with (10,10)-(50,50); the point (70,70) stays
		// protected until the Shift drag adds (60,60)-(80,80).
		drag(activity, 10, 10, 50, 50);
		assertEquals(0, mask(activity, 30, 30));
		assertEquals(255, mask(activity, 70, 70));
		modifier(activity, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.META_SHIFT_ON);
		drag(activity, 60, 60, 80, 80);
		modifier(activity, KeyEvent.KEYCODE_SHIFT_LEFT, 0);
		assertEquals("Shift adds", 0, mask(activity, 70, 70));
		assertEquals(0, mask(activity, 30, 30));
		modifier(activity, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.META_ALT_ON);
		// The Alt drag removes (20,20)-(40,40), so (30,30) becomes protected again while (15,15),
		// outside that box, stays selected.
		drag(activity, 20, 20, 40, 40);
		modifier(activity, KeyEvent.KEYCODE_ALT_LEFT, 0);
		assertEquals("Alt subtracts", 255, mask(activity, 30, 30));
		assertEquals(0, mask(activity, 15, 15));

		View panel = panel(activity, "14");
		// Operation 3 intersects. Dragging (0,0)-(75,75) keeps (70,70) and (15,15), which lie in
		// both areas, and drops (78,78), which lies beyond 75.
		spinner(panel, R.id.spinner2, 3);
		activity.dismissPopup();
		drag(activity, 0, 0, 75, 75);
		assertEquals("intersect keeps the overlap", 0, mask(activity, 70, 70));
		assertEquals(255, mask(activity, 78, 78));
		assertEquals(0, mask(activity, 15, 15));

		panel = panel(activity, "14");
		spinner(panel, R.id.spinner2, 0);
		// Operation 0 replaces and shape 1 draws an ellipse. Its bounding box is
		// (100,100)-(200,200), so the corner point (102,102) falls outside the curve.
		spinner(panel, R.id.spinner1, 1);
		activity.dismissPopup();
		drag(activity, 100, 100, 200, 200);
		assertEquals(0, mask(activity, 150, 150));
		assertEquals("the ellipse leaves the corner", 255, mask(activity, 102, 102));
		assertEquals("replace drops the old selection", 255, mask(activity, 15, 15));
		pick(activity, "10");
		// The fill is dragged larger than the ellipse, (90,90)-(210,210), to show the selection,
		// not the drag, limits it.
		drag(activity, 90, 90, 210, 210);
		assertEquals(BLACK, layer.getPixel(150, 150));
		assertEquals("fill stays inside the selection", 0, layer.getPixel(102, 102));

		panel = panel(activity, "14");
		spinner(panel, R.id.spinner1, 3);
		activity.dismissPopup();
		// Shape 3 is a bucket. Tapping at (320,20) inside the black square (300,10)-(350,50)
		// selects exactly that square, so (360,40) stays protected.
		drag(activity, 320, 20);
		assertEquals("bucket selects the black square", 0, mask(activity, 340, 40));
		assertEquals(255, mask(activity, 360, 40));
		panel = panel(activity, "14");
		spinner(panel, R.id.spinner1, 0);
		activity.dismissPopup();
		// The rectangle replace selects (290,0)-(400,60) around the square. A bucket tap in
		// intersect mode then keeps only the square, so (370,30) is dropped.
		drag(activity, 290, 0, 400, 60);
		assertEquals(0, mask(activity, 370, 30));
		panel = panel(activity, "14");
		spinner(panel, R.id.spinner1, 3);
		spinner(panel, R.id.spinner2, 3);
		activity.dismissPopup();
		drag(activity, 320, 20);
		assertEquals("bucket intersect keeps the common part", 0, mask(activity, 340, 40));
		assertEquals(255, mask(activity, 370, 30));
	}

	@Test
	public void selectionPanelButtonsAndShortcuts() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		blackSquare(activity, 10, 10, 50, 50);
		View panel = panel(activity, "14");
		// Button1 builds the selection from the layer's painted pixels: the square drawn to 50
		// covers (30,30) but not (50,30).
		panel.findViewById(R.id.button1).performClick();
		assertEquals("from layer", 0, mask(activity, 30, 30));
		assertEquals(255, mask(activity, 50, 30));
		// Expand grows the selection over (50,30) and shrink takes it back off, leaving (49,30)
		// selected; blur then leaves a partial alpha at that edge.
		panel.findViewById(R.id.action_selection_expand).performClick();
		assertEquals(0, mask(activity, 50, 30));
		panel.findViewById(R.id.action_selection_shrink).performClick();
		assertEquals(255, mask(activity, 50, 30));
		assertEquals(0, mask(activity, 49, 30));
		panel.findViewById(R.id.action_selection_blur).performClick();
		int edge = mask(activity, 50, 30);
		assertTrue("blur feathers the edge: " + edge, edge > 0 && edge < 255);
		panel.findViewById(R.id.action_selection_inverse).performClick();
		// After the blur, inverse leaves (30,30) nearly but not fully protected, hence the check
		// for more than 250 rather than 255.
		assertTrue(mask(activity, 30, 30) > 250);
		assertEquals(0, mask(activity, 100, 100));
		panel.findViewById(R.id.action_selection_deselect).performClick();
		assertEquals(0, mask(activity, 30, 30) + mask(activity, 100, 100));

		blackSquare(activity, 100, 10, 120, 30);
		panel = panel(activity, "14");
		activity.dismissPopup();
		// Dragging (0,0)-(60,60) with the selection tool selects that box; copy stores 60 px wide,
		// and cut clears only inside it, so the second square at (100,10)-(120,30) survives.
		drag(activity, 0, 0, 60, 60);
		panel.findViewById(R.id.action_selection_copy).performClick();
		assertEquals(60, clipboard(activity).getWidth());
		assertEquals(BLACK, clipboard(activity).getPixel(30, 30));
		panel = panel(activity, "14");
		panel.findViewById(R.id.action_selection_cut).performClick();
		assertEquals(0, layer.getPixel(30, 30));
		assertEquals("outside the selection is kept", BLACK, layer.getPixel(110, 20));

		key(activity, KeyEvent.KEYCODE_I, KeyEvent.META_CTRL_ON);
		assertEquals(255, mask(activity, 30, 30));
		assertEquals(0, mask(activity, 100, 100));
		key(activity, KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
		assertEquals(0, mask(activity, 30, 30) + mask(activity, 100, 100));
		assertTrue(activity.getProject().overlayVisible);
		key(activity, KeyEvent.KEYCODE_T, KeyEvent.META_CTRL_ON);
		assertFalse(activity.getProject().overlayVisible);
	}

	@Test
	public void zoomedInACopyIsMovedByDraggingItsMiddle() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		key(activity, KeyEvent.KEYCODE_PERIOD, 0);
		key(activity, KeyEvent.KEYCODE_PERIOD, 0); // about 2x
		Project project = activity.getProject();
		// Canvas coordinates of the view's top-left corner plus 60, so the square and the drags
		// stay on screen after zooming in.
		int x = project.toCanvasX(0) + 60;
		int y = project.toCanvasY(0) + 60;
		blackSquare(activity, x, y, x + 40, y + 40);
		pick(activity, "13");
		drag(activity, x, y, x + 40, y + 40);
		// The drag grabs the 40 px copy at its middle (x+20) and shifts it by 30, moving the
		// square to x+30 to x+70: x+65 is inside it and x+75 is past it.
		drag(activity, x + 20, y + 20, x + 35, y + 35, x + 50, y + 50);
		toolbar(activity, 0, 0);
		assertEquals(BLACK, layer.getPixel(x + 65, y + 65));
		assertEquals(0, layer.getPixel(x + 75, y + 75));
	}
}
