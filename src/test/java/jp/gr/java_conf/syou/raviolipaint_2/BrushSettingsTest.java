/*
 * Each test opens the current tool's popup through the shared helper, sets a slider, spinner or
 * checkbox, strokes the canvas, then checks alpha at points a known distance from the path. A
 * finger going down closes the popup, so the tests call panel() again after a stroke before
 * changing another setting. Distances are chosen around the radius: with radius 10, a point 8 px
 * off the path is painted and one 13 px off is not.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The brush panels' settings, set in the tool settings popup as a user does, and what they change
 * in a stroke. The steps are BrushToolTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class BrushSettingsTest {
	final BrushToolTest u = new BrushToolTest();

	@Before
	public void start() {
		u.start();
	}

	/**
	 * Alpha of the current layer at a canvas point.
	 */
	int alpha(int x, int y) {
		return BrushToolTest.alpha(u.px(x, y));
	}

	@Test
	public void selectedToolOpensItsSettingsAndSettingsSurviveAToolSwitch() {
		View root = u.panel();
		assertNotNull(root.findViewById(R.id.tool_arg_radius));
		assertEquals("Pen", ((TextView) root.findViewById(R.id.activty_popup_tool_settings_name)).getText().toString());
		// Tool "4" is checked by its dash control, which the pen panel lacks; the radius must
		// still read 12 after returning to "0".
		BrushToolTest.slide(root, R.id.tool_arg_radius, 12);
		u.pick("4");
		assertNotNull(u.panel().findViewById(R.id.tool_arg_dash));
		u.pick("0");
		CustomSeekbar radius = u.panel().findViewById(R.id.tool_arg_radius);
		assertEquals(12, radius.getProgress());
		u.drag(20, 70, 100);
		// 10 px below the path lies inside a radius of 12.
		assertEquals(255, alpha(45, 110));
	}

	@Test
	public void spotPanelSetsSizeOpacityAndSoftness() {
		View root = u.panel();
		BrushToolTest.slide(root, R.id.tool_arg_radius, 10);
		BrushToolTest.slide(root, R.id.tool_arg_density, 50);
		u.drag(20, 70, 100);
		assertTrue(alpha(45, 108) > 0);
		// Radius 10: 8 px below is painted, 13 px below is not.
		assertEquals(0, alpha(45, 113));
		// an incremental stroke builds up where its dabs overlap
		assertTrue(alpha(45, 100) > 200);

		root = u.panel();
		BrushToolTest.slide(root, R.id.tool_arg_density, 100);
		// Low hardness leaves the centre full and fades the edge, so 7 px off the path is only
		// partly painted.
		BrushToolTest.slide(root, R.id.tool_arg_hardness, 3);
		u.drag(20, 70, 200);
		assertEquals(255, alpha(45, 200), 3);
		int edge = alpha(45, 207);
		assertTrue("soft edge " + edge, edge > 0 && edge < 200);
	}

	@Test
	public void nonIncrementalStrokeStaysAtItsOpacityWhenPaintingOrErasing() {
		// An opaque red band over y 0 to 100 gives the erase pass below something to remove.
		u.paintBase(0xffff0000);
		View root = u.panel();
		BrushToolTest.slide(root, R.id.tool_arg_radius, 10);
		BrushToolTest.slide(root, R.id.tool_arg_density, 50);
		BrushToolTest.check(root, R.id.tool_arg_incremental, false);
		// back and forth over the same line
		u.stroke(20, 150, 45, 150, 70, 150, 45, 150, 20, 150, 45, 150, 70, 150);
		// Seven passes still leave about half of 255, the density of 50; 4 px off the path matches
		// too.
		assertEquals(128, alpha(45, 150), 12);
		assertEquals(128, alpha(30, 154), 12);
		u.undo();
		// y 150 lies below the band, so undo leaves it empty.
		assertEquals(0, alpha(45, 150));

		// Blend mode 1 erases; the stroke at y 50 runs through the red band.
		BrushToolTest.choose(u.panel(), R.id.tool_blendmode, 1);
		u.stroke(20, 50, 45, 50, 70, 50, 45, 50, 20, 50, 45, 50, 70, 50);
		assertEquals(128, alpha(45, 50), 12);
		// 15 px off the path is beyond radius 10, so the band stays opaque there.
		assertEquals(255, alpha(45, 65));
	}

	@Test
	public void pathStylesPaintLineRectangleAndEllipseOnRelease() {
		BrushToolTest.choose(u.panel(), R.id.spinner1, 1);
		// only the press and release points count for a line
		u.stroke(20, 100, 50, 130, 80, 100);
		// The press point (20, 100) and release point (80, 100) fix the line; the middle point
		// (50, 130) is skipped.
		assertTrue(alpha(50, 100) > 0);
		assertEquals(0, alpha(50, 130));
		// a line grows from the minimum to the maximum pressure
		assertTrue(alpha(75, 102) > 0);
		// Both points are 2 px below the line, one near each end.
		assertEquals(0, alpha(25, 102));

		BrushToolTest.choose(u.panel(), R.id.spinner1, 2);
		// The press and release points span the rectangle from (20, 150) to (80, 210); only its
		// outline is painted, so the centre (50, 180) stays empty.
		u.stroke(20, 150, 50, 170, 80, 210);
		assertEquals(255, alpha(20, 180));
		assertEquals(255, alpha(50, 150));
		assertEquals(255, alpha(80, 200));
		assertEquals(0, alpha(50, 180));

		BrushToolTest.choose(u.panel(), R.id.spinner1, 3);
		// The ellipse fits the box from (20, 250) to (80, 310): its top (50, 250) and left (20,
		// 280) are painted, its centre and the box corner (23, 253) are not.
		u.stroke(20, 250, 80, 310);
		assertEquals(255, alpha(50, 250));
		assertEquals(255, alpha(20, 280));
		assertEquals(0, alpha(50, 280));
		assertEquals(0, alpha(23, 253));
	}

	@Test
	public void blendModesEraseAndPaintOnlyOverExistingPaint() {
		u.paintBase(0xffff0000);
		u.colour(0xff0000ff);
		BrushToolTest.choose(u.panel(), R.id.tool_blendmode, 1);
		u.drag(20, 70, 50);
		assertEquals(0, alpha(45, 50));

		BrushToolTest.choose(u.panel(), R.id.tool_blendmode, 2);
		// down across the lower edge of the red band
		u.stroke(30, 80, 30, 95, 30, 110, 30, 125);
		// Blend mode 2 paints blue over the band at y 90 but leaves the empty canvas at y 115
		// untouched.
		assertTrue(BrushToolTest.near(u.px(30, 90), 0, 0, 255, 2));
		assertEquals(255, alpha(30, 90));
		assertEquals(0, alpha(30, 115));
	}

	@Test
	public void penPressureSetsTheSizeWithinThePressureRange() {
		BrushToolTest.slide(u.panel(), R.id.tool_arg_radius, 10);
		// With radius 10, pressure 0.3 paints 2 px off the path but not 6 px.
		lightStroke(100);
		// pressure 0.3 gives a third of the radius
		assertTrue(alpha(45, 102) > 0);
		assertEquals(0, alpha(45, 106));

		// with the range ending at 30 the same pressure is full pressure
		BrushToolTest.slide(u.panel(), R.id.tool_arg_press_max, 30);
		lightStroke(200);
		// Now 8 px off the path is painted, near the full radius of 10.
		assertTrue(alpha(45, 208) > 0);
	}

	/**
	 * Down at x 20, ten moves from x 25 to 70 in 5 px steps, up at x 70, all at pressure 0.3 and
	 * one down time.
	 */
	void lightStroke(float y) {
		long t = SystemClock.uptimeMillis();
		u.touch(t, MotionEvent.ACTION_DOWN, 20, y, 0.3f);
		for (int x = 25; x <= 70; x += 5) {
			u.touch(t, MotionEvent.ACTION_MOVE, x, y, 0.3f);
		}
		u.touch(t, MotionEvent.ACTION_UP, 70, y, 0.3f);
	}

	@Test
	public void simulatedPressureTapersBothEndsOfTheStroke() {
		View root = u.panel();
		BrushToolTest.slide(root, R.id.tool_arg_radius, 10);
		BrushToolTest.check(root, R.id.tool_arg_simulate_pressure, true);
		u.drag(20, 80, 100);
		// Mid-stroke the dab reaches 6 px off the path; 4 px inside either end, the tapered dab no
		// longer does.
		assertEquals(255, alpha(50, 106));
		assertEquals(0, alpha(24, 106));
		assertEquals(0, alpha(74, 106));
		u.undo();
		// Undo removes the whole stroke, including its full middle.
		assertEquals(0, alpha(50, 106));
	}

	@Test
	public void flatteningSquashesTheDabAcrossTheStrokeUnlessTheAngleIsLocked() {
		View root = u.panel();
		BrushToolTest.slide(root, R.id.tool_arg_radius, 10);
		BrushToolTest.slide(root, R.id.tool_arg_flat, 70);
		// the dab turns with the stroke, so its short side lies across it
		u.drag(20, 80, 100);
		// A horizontal stroke: the dab's short side lies across it, so 6 px off the path stays
		// empty.
		assertEquals(255, alpha(50, 100));
		assertEquals(0, alpha(50, 106));
		u.stroke(20, 150, 20, 170, 20, 190, 20, 210, 20, 230);
		assertEquals(255, alpha(20, 190));
		// The same holds for a downward stroke: 6 px to the side is empty.
		assertEquals(0, alpha(26, 190));

		// locked, it keeps its own angle: unturned it is wide across a downward stroke
		root = u.panel();
		BrushToolTest.check(root, R.id.tool_arg_lock_tip_angle, true);
		u.stroke(50, 150, 50, 170, 50, 190, 50, 210, 50, 230);
		// Locked and unturned, the dab reaches 7 px to the side of a downward stroke.
		assertEquals(255, alpha(57, 190));
		BrushToolTest.slide(u.panel(), R.id.tool_arg_rotation, 90);
		u.stroke(80, 150, 80, 170, 80, 190, 80, 210, 80, 230);
		assertEquals(255, alpha(80, 190));
		// Turned 90 degrees, the locked dab is narrow across the stroke again.
		assertEquals(0, alpha(86, 190));
	}

	@Test
	public void markerWidthCapDashAndBlend() {
		u.pick("4");
		View root = u.panel();
		BrushToolTest.slide(root, R.id.tool_arg_radius, 10);
		BrushToolTest.choose(root, R.id.spinner1, 1);
		BrushToolTest.choose(root, R.id.tool_arg_cap, 2);
		u.stroke(20, 100, 70, 100);
		assertEquals(255, alpha(45, 104));
		// The painted width ends between 4 and 7 px off the path.
		assertEquals(0, alpha(45, 107));
		// a butt cap ends at the end point, a square cap half the width beyond it
		assertEquals(0, alpha(73, 100));
		BrushToolTest.choose(u.panel(), R.id.tool_arg_cap, 1);
		u.stroke(20, 150, 70, 150);
		assertEquals(255, alpha(73, 150));

		root = u.panel();
		BrushToolTest.slide(root, R.id.tool_arg_radius, 2);
		BrushToolTest.choose(root, R.id.tool_arg_dash, 2);
		BrushToolTest.choose(root, R.id.tool_arg_cap, 2);
		// A 2 px radius line with dash style 2 and cap 2 over 80 px.
		u.stroke(10, 200, 90, 200);
		int painted = 0;
		for (int x = 10; x < 90; x++) {
			if (alpha(x, 200) > 128) painted++;
		}
		// Counting the 80 px along the line with alpha over 128, dashes leave roughly a third to
		// two thirds of the line painted.
		assertTrue("dashes " + painted, painted > 25 && painted < 55);

		root = u.panel();
		BrushToolTest.slide(root, R.id.tool_arg_radius, 10);
		BrushToolTest.choose(root, R.id.tool_arg_dash, 0);
		BrushToolTest.choose(root, R.id.tool_blendmode, 1);
		// Blend mode 1 erases; the vertical stroke crosses the earlier lines at y 100 and y 150.
		u.stroke(45, 90, 45, 160);
		assertEquals(0, alpha(45, 100));
		assertEquals(0, alpha(45, 150));
		// x 30 lies outside the erasing stroke, so the first line stays opaque there.
		assertEquals(255, alpha(30, 100));
	}
}
