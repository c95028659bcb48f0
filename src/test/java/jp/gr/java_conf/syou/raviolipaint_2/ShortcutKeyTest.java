/*
 * Checks keyboard shortcuts and a few menu items against project state: fill and clear of the
 * selection, undo and redo, the history limit, zoom, pan, fit and mirror with their clamps, panel
 * toggles, colour swap and tool stepping, digit tool registers, and the back-key confirmation.
 * Every key helper sends a down and an up event and then idles the main looper, so toasts, dialogs
 * and posted work are in place before the assertions run. The view size is read once after setup
 * and used as the base for the expected offsets.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp-land-mdpi") // default canvas 640 x 430
public class ShortcutKeyTest {
	private static final int RED = 0xffff0000, BLUE = 0xff0000ff, WHITE = 0xffffffff;

	/**
	 * project is cached at setup; the test that destroys the activity calls start() again to
	 * refresh it along with the view size.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Project project;
	private int viewWidth, viewHeight;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		activity = controller.get();
		project = activity.getProject();
		viewWidth = activity.screen.getWidth();
		viewHeight = activity.screen.getHeight();
	}

	private void key(int keyCode, int meta) {
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
		ShadowLooper.idleMainLooper();
	}

	private void key(int keyCode) {
		key(keyCode, 0);
	}

	/**
	 * Insert fills with the current colour, limited to the selection when one is set.
	 */
	private void fill(int color) {
		activity.toolManager.setColor(color);
		key(KeyEvent.KEYCODE_INSERT);
	}

	private void menu(int id) {
		activity.findViewById(R.id.sidebar_toggle_menu).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Pending transactions are executed first so the dialog fragment can be found by its tag
	 * before its positive button is clicked.
	 */
	private void confirm(String tag) {
		activity.getFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads layer 0 directly; these tests never add layers.
	 */
	private int pixel(int x, int y) {
		return project.getLayer(0).getBitmap().getPixel(x, y);
	}

	/** What the Screen view shows at a view point. */
	private int screenPixel(int x, int y) {
		Bitmap shot = Bitmap.createBitmap(activity.screen.getWidth(), activity.screen.getHeight(), Bitmap.Config.ARGB_8888);
		activity.screen.draw(new Canvas(shot));
		return shot.getPixel(x, y);
	}

	private String tool() {
		// The page name is "0" for the starting tool and "3" after the fourth tile in the tool
		// container is clicked.
		return activity.toolManager.pageName;
	}

	@Test
	public void insertFillsAndForwardDeleteClearsTheSelection() {
		fill(RED);
		Path square = new Path();
		square.addRect(0, 0, 50, 50, Path.Direction.CW);
		project.applyPath(square, 0, 255); // select the square, as the selection tools do
		// With the 50 px square selected, the blue fill and the Forward Delete both stay inside
		// it, so (100,100) keeps the red from the first fill.
		fill(BLUE);
		assertEquals(BLUE, pixel(10, 10));
		assertEquals(RED, pixel(100, 100));
		key(KeyEvent.KEYCODE_FORWARD_DEL);
		assertEquals(0, pixel(10, 10));
		assertEquals(RED, pixel(100, 100));

		key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		assertEquals(BLUE, pixel(10, 10));
		// After the undo restores blue, Ctrl+A widens the selection to the whole canvas, so
		// Forward Delete now clears (100,100) too.
		key(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON); // select all
		key(KeyEvent.KEYCODE_FORWARD_DEL);
		assertEquals(0, pixel(100, 100));
	}

	@Test
	public void undoAndRedoByKeysAndMenu() {
		fill(RED);
		fill(BLUE);
		key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		assertEquals(RED, pixel(5, 5));
		key(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON);
		assertEquals(BLUE, pixel(5, 5));
		// Ctrl+Y and Ctrl+Shift+Z redo, while Ctrl+Shift+Y undoes, as the colour at (5,5) flips
		// each time.
		key(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON);
		assertEquals(RED, pixel(5, 5));
		key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON);
		assertEquals(BLUE, pixel(5, 5));
		menu(R.id.action_undo);
		assertEquals(RED, pixel(5, 5));
		menu(R.id.action_redo);
		assertEquals(BLUE, pixel(5, 5));
		menu(R.id.action_redo);
		assertEquals("Nothing to redo.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void volumeKeysUndoAndRedoOnlyWhenTheSettingIsOn() {
		fill(RED);
		fill(BLUE);
		// With the preference off, Volume Down leaves the blue fill in place.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(BLUE, pixel(5, 5));

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("prefs_undo_redo_the_volume", true).commit();
		// The preference is written directly, and the pause and resume cycle is needed before
		// Volume Down undoes and Volume Up redoes.
		controller.pause().resume().postResume();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(RED, pixel(5, 5));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(BLUE, pixel(5, 5));
	}

	@Test
	public void historyKeepsTenRecordsAndPurgeDropsThem() {
		// Eleven fills with colours 1 to 11. Ten undos reach the first fill, colour 1, and an
		// eleventh reports nothing to undo, so ten records are kept.
		for (int i = 1; i <= 11; i++) {
			fill(0xff000000 | i);
		}
		for (int i = 0; i < 10; i++) {
			key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		}
		assertEquals(0xff000001, pixel(5, 5));
		key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		assertEquals(0xff000001, pixel(5, 5));
		assertEquals("Nothing to undo.", ShadowToast.getTextOfLatestToast());

		fill(RED);
		// Purging the history drops all records, so the undo after it leaves red in place.
		menu(R.id.action_purge_history);
		confirm("delete_history");
		key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		assertEquals(RED, pixel(5, 5));
	}

	@Test
	public void zoomPanFitAndMirror() {
		key(KeyEvent.KEYCODE_PERIOD);
		// Period zooms by √2 to 1.414, minus returns to about 1, and slash resets to exactly 1.
		assertEquals(1.414f, project.getScale(), 0.001f);
		key(KeyEvent.KEYCODE_MINUS);
		assertEquals(1f, project.getScale(), 0.01f);
		key(KeyEvent.KEYCODE_SLASH);
		assertEquals(1f, project.getScale(), 0f);

		int x = project.getOffsetX(), y = project.getOffsetY();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_UP);
		// Each arrow press moves the offset by a twentieth of the view: right moves the canvas
		// left, and up increases the Y offset.
		assertEquals(x - viewWidth / 20, project.getOffsetX());
		assertEquals(y + viewHeight / 20, project.getOffsetY());

		menu(R.id.action_fit_or_reset);
		// Fit uses the smaller of the two view-to-canvas ratios and centres the canvas, e.g.
		// (viewWidth − 640 × fit) / 2 for X, within 1 px.
		float fit = Math.min((float) viewWidth / 640, (float) viewHeight / 430);
		assertEquals(fit, project.getScale(), 0.001f);
		assertEquals((viewWidth - 640 * fit) / 2, project.getOffsetX(), 1);
		assertEquals((viewHeight - 430 * fit) / 2, project.getOffsetY(), 1);

		// a red square at the canvas's left edge shows at the screen's right edge when mirrored
		Path square = new Path();
		square.addRect(0, 0, 50, 430, Path.Direction.CW);
		project.applyPath(square, 0, 255);
		fill(RED);
		int left = project.getOffsetX() + 10, middle = viewHeight / 2;
		assertEquals(RED, screenPixel(left, middle));
		menu(R.id.action_flip);
		// Mirroring maps view x to viewWidth − x, so the red strip shows near the right edge;
		// Ctrl+H flips it back.
		assertEquals(RED, screenPixel(viewWidth - left, middle));
		assertNotEquals(RED, screenPixel(left, middle));
		key(KeyEvent.KEYCODE_H, KeyEvent.META_CTRL_ON);
		assertEquals(RED, screenPixel(left, middle));
	}

	@Test
	public void zoomAndOffsetsAreClamped() {
		for (int i = 0; i < 20; i++) {
			key(KeyEvent.KEYCODE_PLUS);
		}
		// Zoom stops at 10 when raised and at 0.05 when lowered.
		assertEquals(10f, project.getScale(), 0f);
		for (int i = 0; i < 30; i++) {
			key(KeyEvent.KEYCODE_COMMA);
		}
		assertEquals(0.05f, project.getScale(), 0f);

		// the canvas always keeps the centre of the view
		key(KeyEvent.KEYCODE_SLASH);
		for (int i = 0; i < 30; i++) {
			key(KeyEvent.KEYCODE_DPAD_LEFT);
			key(KeyEvent.KEYCODE_DPAD_UP);
		}
		// Thirty left and up presses push the canvas's top-left corner only as far as the view
		// centre.
		assertEquals(viewWidth / 2, project.getOffsetX());
		assertEquals(viewHeight / 2, project.getOffsetY());
		for (int i = 0; i < 60; i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		// Sixty right presses stop when the canvas's right edge (offset + 640) reaches the view
		// centre, within 1 px.
		assertEquals(viewWidth / 2, project.getOffsetX() + 640, 1);
	}

	@Test
	public void panelsToggleByKeysAndButtons() {
		View tools = activity.findViewById(R.id.customToolView1);
		View layers = activity.findViewById(R.id.activity_content_layer_panel);
		// Q hides the tool panel and E the layer panel; their buttons show them again.
		key(KeyEvent.KEYCODE_Q);
		key(KeyEvent.KEYCODE_E);
		assertEquals(View.GONE, tools.getVisibility());
		assertEquals(View.GONE, layers.getVisibility());
		activity.findViewById(R.id.action_close_tool_panel).performClick();
		activity.findViewById(R.id.action_view_layer).performClick();
		assertEquals(View.VISIBLE, tools.getVisibility());
		assertEquals(View.VISIBLE, layers.getVisibility());

		activity.findViewById(R.id.sidebar_toggle_menu).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		// Tab hides both panels even while they are visible, and it also dismisses the open menu
		// popup.
		key(KeyEvent.KEYCODE_TAB);
		assertEquals(View.GONE, tools.getVisibility());
		assertEquals(View.GONE, layers.getVisibility());
		assertFalse(popup.isShowing());
	}

	@Test
	public void swapColoursAndStepToolSizeAndOpacity() {
		activity.toolManager.setColor(RED);
		// X swaps the colours, so the white background becomes the fill colour and red becomes the
		// background.
		key(KeyEvent.KEYCODE_X);
		key(KeyEvent.KEYCODE_INSERT);
		assertEquals(WHITE, pixel(5, 5));
		assertEquals(RED, activity.toolManager.getBackgroundColor());
		// a held X does not swap again
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 1));
		assertEquals(WHITE, activity.toolManager.getColor());

		// the pen starts at radius 3 and opacity 100; D/F step the size, A/S the opacity
		key(KeyEvent.KEYCODE_D);
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D, 1));
		key(KeyEvent.KEYCODE_A);
		assertEquals("1", activity.toolManager.currentTool.getParams().get("radius"));
		assertEquals("90", activity.toolManager.currentTool.getParams().get("alpha"));
		key(KeyEvent.KEYCODE_F);
		key(KeyEvent.KEYCODE_S);
		key(KeyEvent.KEYCODE_S);
		assertEquals("2", activity.toolManager.currentTool.getParams().get("radius"));
		assertEquals("100", activity.toolManager.currentTool.getParams().get("alpha"));
	}

	@Test
	public void digitRegistersStoreRecallAndErase() {
		View eraser = ((CustomToolSelectorEditor) activity.findViewById(R.id.customToolView1)).toolContainer.getChildAt(3);
		assertEquals("0", tool());
		// Ctrl+1 stores the current tool "0" in register 1, and a bare 1 recalls it after the
		// eraser tile is chosen.
		key(KeyEvent.KEYCODE_1, KeyEvent.META_CTRL_ON);
		eraser.performClick();
		assertEquals("3", tool());
		key(KeyEvent.KEYCODE_1);
		assertEquals("0", tool());

		// registers outlive the activity, and the numpad digits recall them too
		controller.pause().stop().destroy();
		start();
		eraser = ((CustomToolSelectorEditor) activity.findViewById(R.id.customToolView1)).toolContainer.getChildAt(3);
		eraser.performClick();
		key(KeyEvent.KEYCODE_NUMPAD_1);
		assertEquals("0", tool());

		// Ctrl+Shift+1 erases register 1, so recalling it keeps the eraser and reports the
		// register as invalid.
		key(KeyEvent.KEYCODE_1, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON);
		eraser.performClick();
		key(KeyEvent.KEYCODE_1);
		assertEquals("3", tool());
		assertEquals("Tool [1] is invalid.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksBeforeFinishing() {
		// Back down alone opens no dialog, while Back up opens the "finish_this_activity"
		// confirmation without finishing; only confirming it finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.getFragmentManager().executePendingTransactions();
		assertNull(activity.getFragmentManager().findFragmentByTag("finish_this_activity"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		confirm("finish_this_activity");
		assertTrue(activity.isFinishing());
	}
}
