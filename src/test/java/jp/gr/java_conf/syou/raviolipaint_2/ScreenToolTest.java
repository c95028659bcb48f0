package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static jp.gr.java_conf.syou.raviolipaint_2.ToolSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tools that live on the Screen view: Bezier and spline curves (Menu > path), applied with the
 * current brush, and the eyedropper (Pick, or P). Their toolbar sits at (72dp, 4dp): row 0 apply,
 * close, clear, remove last; row 1 add, delete, move points. Points are placed below it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp")
public class ScreenToolTest {

	/**
	 * which selects the curve type: 0 for Bezier, 1 for spline.
	 */
	private static void curveTool(MainActivity activity, int which) {
		menu(activity, R.id.action_path);
		chooseItem(activity, "list_select_curve_tool", which);
	}

	@Test
	public void bezierPointsAreEditedAndAppliedWithThePen() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		curveTool(activity, 0);
		// In the default add mode, each one-point drag places a control point.
		drag(activity, 50, 200);
		drag(activity, 175, 130);
		drag(activity, 300, 200);
		// toolbar(activity, column, row), following the layout in the class comment.
		toolbar(activity, 1, 1); // delete mode
		drag(activity, 175, 130);
		toolbar(activity, 0, 1); // add mode
		assertEquals("nothing drawn before apply", 0, painted(layer, 0, 0, 400, 300));
		toolbar(activity, 0, 0);
		// With the middle point deleted, the path runs straight from (50, 200) to (300, 200), so
		// its middle is inked near (175, 200).
		assertTrue(painted(layer, 170, 195, 180, 205) > 0);
		assertEquals("the deleted point is not on the path", 0, painted(layer, 165, 120, 185, 140));

		// With a single point left there is no path, and apply only shows a message.
		toolbar(activity, 3, 0); // remove the last point: one is left
		toolbar(activity, 0, 0);
		assertEquals(activity.getString(R.string.mes_missing_path_empty), ShadowToast.getTextOfLatestToast());

		// Tool 16 is the text tool. Apply must refuse the path and draw nothing.
		pick(activity, "16"); // the text tool cannot take a path
		curveTool(activity, 0);
		drag(activity, 50, 300);
		drag(activity, 300, 300);
		toolbar(activity, 0, 0);
		assertEquals(activity.getString(R.string.mes_missing_not_support_path), ShadowToast.getTextOfLatestToast());
		assertEquals(0, painted(layer, 0, 290, 400, 310));
	}

	@Test
	public void splineCurvePassesThroughItsPoints() {
		MainActivity activity = start();
		Bitmap layer = layer(activity);
		curveTool(activity, 1);
		drag(activity, 50, 250);
		drag(activity, 175, 150);
		drag(activity, 300, 250);
		toolbar(activity, 0, 0);
		assertTrue(painted(layer, 170, 145, 180, 155) > 0);
		assertTrue(painted(layer, 45, 245, 55, 255) > 0);
		assertEquals("a curve, not the chord", 0, painted(layer, 170, 245, 180, 255));

		// points dragged within 3 px of each other leave one knot, along which nothing is drawn
		toolbar(activity, 2, 0); // clear
		drag(activity, 50, 350);
		drag(activity, 175, 300);
		drag(activity, 300, 350);
		// Moving both points within 3 px of (50, 350) merges all three into one knot: distances
		// are about 1.4 px and 2 px.
		drag(activity, 175, 300, 51, 351);
		drag(activity, 300, 350, 52, 350);
		toolbar(activity, 0, 0);
		assertEquals(0, painted(layer, 0, 280, 400, 430));
	}

	@Test
	public void eyedropperTakesTheMergedColourUnderTheFinger() {
		MainActivity activity = start();
		View panel = panel(activity, "10");
		// Density 0.5 makes the tool 10 fill half black, so the merged colour over the white paper
		// is about 127 grey.
		slide(panel, R.id.tool_arg_density, 0.5f);
		activity.dismissPopup();
		drag(activity, 10, 10, 60, 60);

		key(activity, KeyEvent.KEYCODE_P, 0);
		drag(activity, 30, 30);
		int grey = activity.toolManager.getColor();
		assertEquals(0xff, Color.alpha(grey));
		assertTrue("half black over white: " + Integer.toHexString(grey),
				Math.abs(Color.red(grey) - 127) < 8 && Color.red(grey) == Color.blue(grey));

		activity.findViewById(R.id.action_pick_color).performClick();
		// Nothing is drawn at (200, 200). The merged colour there is the white paper, not the
		// transparent layer.
		drag(activity, 200, 200);
		assertEquals(0xffffffff, activity.toolManager.getColor());

		activity.findViewById(R.id.action_pick_color).performClick();
		// While the eyedropper is open, toolbar cell (0, 0) closes it, so the drag after it picks
		// nothing.
		toolbar(activity, 0, 0); // the close button
		drag(activity, 30, 30);
		assertEquals("closed without picking", 0xffffffff, activity.toolManager.getColor());
	}
}
