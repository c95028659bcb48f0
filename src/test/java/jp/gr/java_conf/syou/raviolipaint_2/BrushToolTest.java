package jp.gr.java_conf.syou.raviolipaint_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Brush tools driven as a user does: pick the tool in the tool column, set its panel in the
 * settings popup, touch the canvas through the Screen view, then read the layer's pixels.
 * BrushSettingsTest uses the same steps for the panel settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BrushToolTest {
	MainActivity a;

	@Before
	public void start() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs posted main-thread work, so the activity is fully laid out before a test starts.
		ShadowLooper.idleMainLooper();
	}

	// ---- the user's steps ----

	/** taps a tool button; the tap outside an open popup closes it first */
	void pick(String key) {
		// Tools are matched by the id string of each button's ToolTag, such as "0" for the pen.
		a.dismissPopup();
		CustomToolSelectorEditor column = a.findViewById(R.id.customToolView1);
		for (int i = 0; i < column.toolContainer.getChildCount(); i++) {
			View b = column.toolContainer.getChildAt(i);
			if (key.equals(((ToolTag) b.getTag()).id)) {
				b.performClick();
				return;
			}
		}
		// Fails at once when no button carries the key, rather than testing the wrong tool.
		throw new AssertionError("no tool " + key);
	}

	/** the settings popup of the current tool (a tap on the selected tool opens it) */
	View panel() {
		// Tapping the already selected tool opens its settings popup.
		pick(a.toolManager.pageName);
		return popup();
	}

	View popup() {
		// popupWindow is private and read by reflection; the assertion fails if no popup is open.
		PopupWindow w = ReflectionHelpers.getField(a, "popupWindow");
		assertNotNull("popup", w);
		return w.getContentView();
	}

	/** moves a panel slider as a finger does (the SeekBar reports a user change) */
	static void slide(View root, int id, int value) {
		slide((CustomSeekbar) root.findViewById(id), value);
	}

	static void slide(CustomSeekbar cs, int value) {
		SeekBar bar = cs.findViewById(R.id.custom_seekbar_seekbar);
		// fromUser is true so listeners treat it as a finger change, and animate is false. The bar
		// counts from 0, so progress is value minus the custom minimum. For example, min -100 and
		// value 0 give progress 100.
		ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
				ClassParameter.from(int.class, value - cs.getMin()),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
	}

	static void choose(View root, int id, int position) {
		Spinner s = root.findViewById(id);
		s.setSelection(position);
		// The listener is called directly, so the choice applies before the next step without
		// waiting for a layout pass.
		s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
	}

	static void check(View root, int id, boolean on) {
		CheckBox c = root.findViewById(id);
		// Clicks only when the state differs, so an already matching box is never flipped.
		if (c.isChecked() != on) {
			c.performClick();
		}
	}

	/** a finger through the given canvas points: DOWN at the first, MOVE to each next, UP at the last */
	void stroke(float... xy) {
		// A trailing odd coordinate is ignored. A single point gives only DOWN and UP at that
		// point.
		int n = xy.length / 2;
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 1f);
		for (int i = 1; i < n; i++) {
			touch(t, MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1], 1f);
		}
		// UP repeats the last point, so the last MOVE and the release coincide.
		touch(t, MotionEvent.ACTION_UP, xy[2 * n - 2], xy[2 * n - 1], 1f);
	}

	/** one event on the Screen view at canvas point x, y; a finger going down closes an open popup */
	void touch(long downTime, int action, float x, float y, float pressure) {
		if (action == MotionEvent.ACTION_DOWN) {
			a.dismissPopup();
		}
		Project p = a.getProject();
		// Canvas to view is x * scale + offset, then displayScale. For example, scale 2, offset 10
		// and displayScale 1 map x 20 to 50.
		float vx = (x * p.getScale() + p.getOffsetX()) * a.screen.displayScale;
		float vy = (y * p.getScale() + p.getOffsetY()) * a.screen.displayScale;
		// Every event of a stroke shares downTime, so the view sees one gesture.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, vx, vy,
				pressure, 1f, 0, 1f, 1f, 0, 0);
		a.screen.dispatchTouchEvent(e);
		e.recycle();
	}

	/** a horizontal drag from x0 to x1 at y in 5 px steps */
	void drag(float x0, float x1, float y) {
		// Integer division sets the count. For example, 20 to 70 gives 10 steps, so 11 points 5 px
		// apart.
		int steps = (int) Math.abs(x1 - x0) / 5;
		float[] xy = new float[(steps + 1) * 2];
		for (int i = 0; i <= steps; i++) {
			xy[2 * i] = x0 + (x1 - x0) * i / steps;
			xy[2 * i + 1] = y;
		}
		stroke(xy);
	}

	/** Menu, then Undo in the menu popup */
	void undo() {
		a.findViewById(R.id.sidebar_toggle_menu).performClick();
		// Undo lives in the menu popup, which the sidebar toggle opens.
		popup().findViewById(R.id.action_undo).performClick();
	}

	Bitmap layer() {
		// Only the current layer is read.
		return a.getProject().getLayer(a.getProject().getCurrentIndex()).getBitmap();
	}

	int px(int x, int y) {
		return layer().getPixel(x, y);
	}

	static int alpha(int c) {
		return Color.alpha(c);
	}

	static boolean near(int c, int r, int g, int b, int tol) {
		// Alpha is not compared; check it separately.
		return Math.abs(Color.red(c) - r) <= tol && Math.abs(Color.green(c) - g) <= tol
				&& Math.abs(Color.blue(c) - b) <= tol;
	}

	/** the eyedropper's report sets the foreground colour (CanvasTool.setColor) */
	void colour(int c) {
		a.setColor(c);
	}

	/** paints an opaque band over y 0..100 (x 10..80) with the pen, then picks the tool again */
	void paintBase(int c) {
		String tool = a.toolManager.pageName;
		pick("0");
		colour(c);
		// Drags every 4 px from y 2 to y 98, so the pen's dabs merge into one solid band ending
		// near y 100.
		for (int y = 2; y <= 98; y += 4) {
			drag(10, 80, y);
		}
		// Restores the tool that was current, so the caller's next step uses it.
		pick(tool);
	}

	/** the first view of the given type under root */
	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first in child order; returns the first match, or null when there is none.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the grid of the tip dialog (tag "tag") */
	GridView tipGrid() {
		// Runs pending transactions, so the dialog fragment can be found by its tag.
		a.getFragmentManager().executePendingTransactions();
		DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("tag");
		assertNotNull("tip dialog", f);
		return find(f.getDialog().getWindow().getDecorView(), GridView.class);
	}

	/** taps the grid item of the tip dialog whose path ends with name */
	void chooseInTipDialog(String name) {
		GridView grid = tipGrid();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Grid items are path strings, matched by their ending.
			if (((String) grid.getAdapter().getItem(i)).endsWith(name)) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no tip " + name);
	}

	static File png(File dir, String name, int colour, int size) throws Exception {
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	// ---- pen, pencil, airbrush, eraser ----

	@Test
	public void penStrokePaintsForegroundAlongPathAndUndoRemovesIt() {
		colour(0xff0000ff);
		drag(20, 70, 100);
		assertTrue(near(px(45, 100), 0, 0, 255, 2));
		assertEquals(255, alpha(px(45, 100)));
		// The start cap paints x 22, just beyond the press point at x 20.
		assertEquals(255, alpha(px(22, 100)));
		assertEquals(0, alpha(px(45, 110)));
		assertEquals(0, alpha(px(45, 90)));
		undo();
		assertEquals(0, alpha(px(45, 100)));
	}

	@Test
	public void eraserClearsThePathAndUndoBringsThePaintBack() {
		paintBase(0xffff0000);
		pick("3");
		drag(20, 70, 50);
		assertEquals(0, alpha(px(45, 50)));
		// y 60 lies off the eraser's path, so the red there is untouched.
		assertEquals(0xffff0000, px(45, 60));
		undo();
		assertEquals(0xffff0000, px(45, 50));
	}

	@Test
	public void pencilPaintsHalfOpaqueAndAirbrushScattersDots() {
		pick("1");
		drag(20, 70, 100);
		// half the pen's opacity with a soft edge, building up where the dabs overlap
		int a1 = alpha(px(45, 100));
		assertTrue("pencil alpha " + a1, a1 > 100 && a1 < 250);
		// A soft edge is lighter 2 px off the centre line.
		assertTrue(alpha(px(45, 102)) < a1);
		pick("2");
		drag(20, 70, 200);
		int off = 0, on = 0;
		for (int x = 25; x < 65; x++) {
			for (int y = 180; y < 220; y++) {
				if (alpha(px(x, y)) > 0) {
					// Pixels more than 4 px from y 200 count as scattered.
					if (Math.abs(y - 200) > 4) off++; else on++;
				}
			}
		}
		assertTrue("scattered dots " + off, off > 20);
		// 40 * 9 is every pixel in the 40 columns and the 9 rows within 4 px of the path, so some
		// must stay empty.
		assertTrue("gaps on the path " + on, on < 40 * 9);
	}

	@Test
	public void assetTipFromTheTipDialogShapesTheDabAndStaysAcrossAToolSwitch() {
		View root = panel();
		slide(root, R.id.tool_arg_radius, 10);
		root.findViewById(R.id.customByteMapButton1).performClick();
		chooseInTipDialog("square.png");
		check(root, R.id.tool_arg_use_byte_tip, true);
		drag(20, 70, 100);
		// a square dab reaches the corners beside the first dab, where a round one does not
		assertTrue(alpha(px(12, 92)) > 0);
		assertTrue(alpha(px(12, 108)) > 0);
		// y 88 lies beyond even a square dab of radius 10 centred at y 100.
		assertEquals(0, alpha(px(12, 88)));

		// the tip is saved by its asset path and loaded again
		pick("1");
		pick("0");
		drag(20, 70, 200);
		assertTrue(alpha(px(12, 192)) > 0);

		check(panel(), R.id.tool_arg_use_byte_tip, false);
		drag(20, 70, 300);
		// With the tip off, the round dab misses the corner at (12, 292).
		assertEquals(0, alpha(px(12, 292)));
	}

	@Test
	public void externalTipFileFromTheTipFolderShapesTheDab() throws Exception {
		// Marks external storage as mounted, so getExternalFilesDir gives a folder to write into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		png(a.getExternalFilesDir("tip"), "block.png", 0xff000000, 16);
		View root = panel();
		slide(root, R.id.tool_arg_radius, 10);
		root.findViewById(R.id.tool_open_external_tip).performClick();
		// the grid shows the tip as it is
		GridView grid = tipGrid();
		Drawable thumb = ((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable();
		Bitmap shot = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		thumb.setBounds(0, 0, 16, 16);
		thumb.draw(new Canvas(shot));
		// The thumbnail keeps the tip's own opaque black.
		assertEquals(0xff000000, shot.getPixel(8, 8));
		chooseInTipDialog("block.png");
		check(root, R.id.tool_arg_use_byte_tip, true);
		drag(20, 70, 100);
		assertTrue(alpha(px(12, 92)) > 0);
	}

	// ---- marker ----

	@Test
	public void markerDrawsTheStrokeWhenTheFingerLifts() {
		pick("4");
		colour(0xff00ff00);
		long t = SystemClock.uptimeMillis();
		// y 100.5 puts the stroke on the centre of pixel row 100.
		touch(t, MotionEvent.ACTION_DOWN, 20, 100.5f, 1f);
		for (int x = 30; x <= 70; x += 10) {
			touch(t, MotionEvent.ACTION_MOVE, x, 100.5f, 1f);
		}
		// Nothing is drawn before the finger lifts.
		assertEquals(0, alpha(px(40, 100)));
		touch(t, MotionEvent.ACTION_UP, 70, 100.5f, 1f);
		assertTrue(near(px(40, 100), 0, 255, 0, 2));
		assertTrue(alpha(px(40, 100)) > 200);
		assertEquals(0, alpha(px(40, 102)));
		undo();
		assertEquals(0, alpha(px(40, 100)));
	}

	// ---- mixer ----

	@Test
	public void mixerMixesTheBrushColourWithTheCanvasUnderIt() {
		paintBase(0xffff0000);
		colour(0xff0000ff);
		pick("5");
		drag(20, 70, 50);
		int mixed = px(45, 50);
		assertTrue(Integer.toHexString(mixed), Color.red(mixed) > 100 && Color.blue(mixed) > 10);
		// without persistence the brush picks up the empty canvas at once: only a thin tint
		stroke(30, 80, 30, 90, 30, 100, 30, 110, 30, 120, 30, 130, 30, 140);
		// y 130 lies off the red band, where only a faint tint is left.
		assertTrue(alpha(px(30, 130)) < 60);

		View root = panel();
		slide(root, R.id.tool_arg_persistence, 100);
		stroke(60, 80, 60, 90, 60, 100, 60, 110, 60, 120, 60, 130, 60, 140);
		// the red taken up at the start is carried on
		int carried = px(60, 130);
		assertTrue(Integer.toHexString(carried), alpha(carried) > 150 && Color.red(carried) > 150);

		// no blending and no dilution: the brush colour alone
		root = panel();
		slide(root, R.id.tool_arg_blending, 0);
		slide(root, R.id.tool_arg_dilution, 0);
		drag(20, 70, 30);
		assertTrue(Integer.toHexString(px(45, 30)), near(px(45, 30), 0, 0, 255, 8));
	}

	// ---- blur and smudge ----

	@Test
	public void blurSoftensTheEdgeUnderTheBrush() {
		paintBase(0xffff0000);
		// the band ends at y 100
		assertEquals(255, alpha(px(45, 99)));
		assertEquals(0, alpha(px(45, 102)));
		pick("6");
		slide(panel(), R.id.tool_arg_radius, 15);
		drag(20, 70, 100);
		assertTrue(alpha(px(45, 99)) < 250);
		assertTrue(alpha(px(45, 102)) > 5);
		assertTrue(near(px(45, 102), 255, 0, 0, 2));
		// away from the edge nothing changes
		assertEquals(0xffff0000, px(45, 90));
	}

	@Test
	public void smudgeDragsThePaintAlongTheStroke() {
		paintBase(0xffff0000);
		pick("7");
		stroke(45, 80, 45, 90, 45, 100, 45, 110, 45, 120, 45, 130);
		assertTrue(alpha(px(45, 110)) > 30);
		assertTrue(near(px(45, 110), 255, 0, 0, 2));
		assertEquals(0, alpha(px(60, 110)));
	}

	// ---- bitmap stamp ----

	@Test
	public void bitmapStampUsesTheTipPickedFromTheGallery() throws Exception {
		File tip = png(a.getCacheDir(), "stamp.png", 0xff00ff00, 32);
		pick("8");
		drag(20, 70, 100);
		// With no tip chosen, the stamp draws nothing.
		assertEquals("no tip, no paint", 0, alpha(px(45, 100)));

		View root = panel();
		root.findViewById(R.id.tool_arg_bitmap_tip).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		// The URI resolves through the shadow cursor to the file path in its DATA column.
		Uri picked = Uri.parse("content://gallery.test/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { tip.getAbsolutePath() } });
		shadowOf(a.getContentResolver()).setCursor(picked, cursor);
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
		drag(20, 70, 150);
		// one stamp every two radii, in the tip's own colour
		assertTrue(near(px(60, 150), 0, 255, 0, 2));
		assertEquals(255, alpha(px(60, 150)));
		assertEquals(255, alpha(px(60, 135)));
	}

	// ---- colour matrix ----

	@Test
	public void colourMatrixBrushAppliesEachOfItsEightFilters() {
		paintBase(0xff806040);
		pick("9");
		for (int i = 0; i < 8; i++) {
			View root = panel();
			choose(root, R.id.spinner2, i);
			LinearLayout options = root.findViewById(R.id.tool_filter_dialog_parentview);
			assertTrue(options.getChildCount() > 0);
			// dodge, burn and sepia change colours as they are; the others are set off neutral
			CustomSeekbar option = i > 1 && i < 6 ? find(options, CustomSeekbar.class) : null;
			EditText custom = i == 7 ? find(options, EditText.class) : null;
			int before = 0;
			if (option != null) {
				before = option.getProgress();
				slide(option, option.getMax());
			} else if (custom != null) {
				custom.setText("0");
			}
			// Each filter gets its own row, from y 8 to y 85, all inside the band. y + 8 lies
			// between two rows and must stay unfiltered.
			int y = 8 + i * 11;
			drag(20, 70, y);
			assertTrue(i + " " + Integer.toHexString(px(45, y)), px(45, y) != 0xff806040);
			assertEquals(0xff806040, px(45, y + 8));
			// the filters keep their values in static fields: put them back
			if (option != null) {
				slide(option, before);
			} else if (custom != null) {
				custom.setText("1");
			}
		}
	}

	// ---- edits in progress and the selection ----

	@Test
	public void switchingToolsMidStrokeRollsTheStrokeBack() {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 20, 100, 1f);
		touch(t, MotionEvent.ACTION_MOVE, 50, 100, 1f);
		touch(t, MotionEvent.ACTION_MOVE, 80, 100, 1f);
		assertEquals(255, alpha(px(40, 100)));
		pick("1");
		// Picking another tool before UP rolls back the stroke in progress.
		assertEquals(0, alpha(px(40, 100)));
	}

	@Test
	public void strokeInsideASelectionChangesOnlySelectedPixels() {
		// Tool "14" drags out a selection from (40, 60) to (60, 140), so x 30 and x 70 fall
		// outside it.
		pick("14");
		stroke(40, 60, 60, 140);
		pick("0");
		slide(panel(), R.id.tool_arg_radius, 10);
		drag(10, 90, 100);
		assertEquals(255, alpha(px(50, 100)));
		assertEquals(0, alpha(px(30, 100)));
		assertEquals(0, alpha(px(70, 100)));
	}
}
