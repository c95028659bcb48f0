/*
 * Drives the layer panel of MainActivity on a fixed landscape screen. Panel buttons open dialog
 * fragments, which answer finds by tag and answers by list item or button. Layers are filled
 * through the Insert key with the tool colour. Results are read from layer bitmaps at point (20,
 * 20), from the comma-joined layer names, from list rows, or from the Screen view drawn into a
 * bitmap. Gallery stands in for the image picker's content provider, and pick must set its static
 * path before the result is delivered.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp-land-mdpi") // default canvas 640 x 430
public class LayerPanelTest {
	/**
	 * Opaque ARGB colours; multiplying YELLOW by MAGENTA channel by channel gives RED.
	 */
	private static final int YELLOW = 0xffffff00, MAGENTA = 0xffff00ff, RED = 0xffff0000, BLUE = 0xff0000ff;

	/** The gallery: answers the picker's DATA query with the path of the picked image. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by pick before the result is delivered; the provider instance that Robolectric
		 * creates reads it.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The row has a single value, so it fits only a one-column projection;
			// MatrixCursor.addRow rejects a row whose length differs from the column count.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private MainActivity activity;
	private Project project;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		project = activity.getProject();
	}

	private void press(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Answers the dialog shown under tag: an item index, or a DialogInterface.BUTTON_* value. */
	private void answer(String tag, int which) {
		// Attaches the fragment that the button click committed, so that findFragmentByTag and
		// getDialog find it.
		activity.getFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
		// BUTTON_* constants are negative, which separates them from item indices of 0 and above.
		if (which >= 0) {
			shadowOf(dialog).clickOnItem(which);
		} else {
			dialog.getButton(which).performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	private void addLayer(int item) {
		press(R.id.layerpanel_add);
		// Items as the tests use them: 0 add, 1 duplicate, 2 merge down, 3 merge all, 4 import
		// scaled, 5 import tiled.
		answer("list_layer_add", item);
	}

	/** Fills the current layer with color by the Insert key. */
	private void fill(int color) {
		activity.toolManager.setColor(color);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INSERT));
	}

	/** Clicks the list row of a layer (the list shows the top layer first). */
	private void selectLayer(int index) {
		// The row index is the count minus one minus the layer index; for example, with 2 layers,
		// layer 1 is row 0.
		shadowOf((ListView) activity.findViewById(R.id.listView1)).performItemClick(project.getLayerCount() - 1 - index);
		ShadowLooper.idleMainLooper();
	}

	private int pixel(int layer) {
		// Reads one layer's own bitmap, not the composed picture.
		return project.getLayer(layer).getBitmap().getPixel(20, 20);
	}

	/** What the Screen view shows at canvas point (20, 20). */
	private int screenPixel() {
		Bitmap shot = Bitmap.createBitmap(activity.screen.getWidth(), activity.screen.getHeight(), Bitmap.Config.ARGB_8888);
		activity.screen.draw(new Canvas(shot));
		float scale = project.getScale();
		// Canvas point (20, 20) maps to the screen at offset + 20·scale, truncated to whole
		// pixels.
		return shot.getPixel((int) (project.getOffsetX() + 20 * scale), (int) (project.getOffsetY() + 20 * scale));
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < project.getLayerCount(); i++) {
			names.append(i == 0 ? "" : ",").append(project.getLayerName(i));
		}
		return names.toString();
	}

	private String rowText(int row, int id) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// getChildAt counts only the rows laid out on screen; row 0 is the top layer.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Writes a PNG, left half red and right half blue. */
	private static String image(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(RED);
		Paint paint = new Paint();
		paint.setColor(BLUE);
		canvas.drawRect(width / 2, 0, width, height, paint);
		// The file name comes from the width, so images of different widths do not overwrite each
		// other.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	private void pick(String path) {
		Gallery.path = path;
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// A content URI under authority "media" sends the activity's query to Gallery, which
		// answers with the path set just before.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addDuplicateMergeDownAndMergeAll() {
		fill(YELLOW);
		addLayer(0);
		assertEquals("Layer,Layer1", names());
		assertEquals(0, pixel(1));

		selectLayer(1);
		fill(MAGENTA);
		((Spinner) activity.findViewById(R.id.layerpanel_blendmode)).setSelection(1); // multiply
		ShadowLooper.idleMainLooper();

		addLayer(1);
		addLayer(2);
		addLayer(3);
		assertEquals("Layer,Layer1,Copy of Layer1,Merged layer,Merged layer", names());
		// Duplicating and merging leave layer 1 as the current layer.
		assertEquals(1, project.getCurrentIndex());
		assertEquals(MAGENTA, pixel(2));
		assertEquals(1, project.getLayer(2).getBlendMode());
		// yellow multiplied by magenta is red, both for the current layer merged down and for all
		assertEquals(RED, pixel(3));
		assertEquals(RED, pixel(4));
		assertEquals(5, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());

		// a dialog restored after the process was killed has an equal tag in a new String
		press(R.id.layerpanel_add);
		activity.getFragmentManager().executePendingTransactions();
		// The fragment's tag is replaced with an equal but distinct String. The layer count of 6
		// below shows that the answer is still handled, so tags are matched by content.
		ReflectionHelpers.setField(activity.getFragmentManager().findFragmentByTag("list_layer_add"),
				"mTag", new String("list_layer_add"));
		answer("list_layer_add", 0);
		assertEquals(6, project.getLayerCount());
	}

	@Test
	public void importScaledAndTiled() throws Exception {
		// Registers Gallery under authority "media", the authority that the picked URIs use.
		Robolectric.buildContentProvider(Gallery.class).create("media");

		// 1280 x 100 is scaled to 640 x 50 and centred on the 640 x 430 canvas
		addLayer(4);
		pick(image(1280, 100));
		assertEquals("Layer,Imported layer1", names());
		Bitmap scaled = project.getLayer(1).getBitmap();
		// Halving gives 640 × 50, placed at rows (430−50)/2 = 190 to 239. Row 215 lies inside that
		// band and row 10 is left transparent.
		assertEquals(RED, scaled.getPixel(10, 215));
		assertEquals(BLUE, scaled.getPixel(630, 215));
		assertEquals(0, scaled.getPixel(10, 10));

		addLayer(5);
		pick(image(4, 2));
		Bitmap tiled = project.getLayer(2).getBitmap();
		// The 4 × 2 image repeats: x % 4 of 0 or 1 is red and 2 or 3 is blue, so 5 → 1 is red and
		// 638 → 2 is blue.
		assertEquals(RED, tiled.getPixel(5, 7));
		assertEquals(BLUE, tiled.getPixel(638, 429));
		// 20 % 4 = 0 falls on a red column of the tiled top layer.
		assertEquals(RED, screenPixel());

		// a picked item the gallery has no file path for
		addLayer(4);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://nowhere/1")));
		assertEquals("Failed to load image.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, project.getLayerCount());
	}

	@Test
	public void settingsRenameAndClear() {
		press(R.id.layerpanel_settings);
		// Item 0 of the layer settings opens the name editor; item 1, used below, clears the
		// layer.
		answer("layer_settings", 0);
		activity.getFragmentManager().executePendingTransactions();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("edit_layer_name")).getDialog();
		((EditText) shadowOf(dialog).getView()).setText("Ink");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Ink", project.getLayerName(0));
		assertEquals("Ink", rowText(0, R.id.list_row_name));
		// The row's text is light on the panel's dark background.
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertTrue(Color.luminance(((TextView) list.getChildAt(0).findViewById(R.id.list_row_alpha)).getCurrentTextColor()) > 0.8f);

		fill(BLUE);
		press(R.id.layerpanel_settings);
		answer("layer_settings", 1);
		assertEquals(0, pixel(0));
	}

	@Test
	public void moveAndDelete() {
		addLayer(0);
		addLayer(0);
		addLayer(0);
		press(R.id.layerpanel_move);
		// The current layer "Layer" is the one that moves: item 0 sends it to the top, 2 one down,
		// 3 to the bottom and 1 one up.
		answer("list_layer_move", 0); // to the top
		assertEquals("Layer1,Layer2,Layer3,Layer", names());
		press(R.id.layerpanel_move);
		answer("list_layer_move", 2); // down one
		assertEquals("Layer1,Layer2,Layer,Layer3", names());
		press(R.id.layerpanel_move);
		answer("list_layer_move", 3); // to the bottom
		assertEquals("Layer,Layer1,Layer2,Layer3", names());
		press(R.id.layerpanel_move);
		answer("list_layer_move", 1); // up one
		assertEquals("Layer1,Layer,Layer2,Layer3", names());
		// The current index follows the moved layer.
		assertEquals(1, project.getCurrentIndex());

		press(R.id.layerpanel_delete);
		answer("delete_layer", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Layer1,Layer2,Layer3", names());
		// Deleting removes the current layer, and index 1 then holds "Layer2".
		assertEquals("Layer2", project.getLayerName(project.getCurrentIndex()));
	}

	@Test
	public void rowSelectVisibilityAlphaAndBlendModeShowOnScreen() {
		fill(YELLOW);
		addLayer(0);
		selectLayer(1);
		assertEquals(1, project.getCurrentIndex());
		fill(MAGENTA);
		assertEquals(MAGENTA, screenPixel());

		((Spinner) activity.findViewById(R.id.layerpanel_blendmode)).setSelection(1); // multiply
		ShadowLooper.idleMainLooper();
		// Multiplying the magenta top layer with the yellow one gives red.
		assertEquals(RED, screenPixel());

		// a touch in the middle of the alpha bar sets 50%
		SeekBar alpha = (SeekBar) activity.findViewById(R.id.layerpanel_alpha);
		long now = SystemClock.uptimeMillis();
		float x = alpha.getWidth() / 2f, y = alpha.getHeight() / 2f;
		alpha.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		alpha.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(50, project.getLayer(1).getAlpha());
		assertEquals("50%", rowText(0, R.id.list_row_alpha));
		int half = screenPixel();
		assertTrue(Color.red(half) > 245 && Color.blue(half) < 10);
		// Red at 50% over yellow keeps red at 255 and blue at 0, and puts green near 128.
		assertTrue(Color.green(half) > 100 && Color.green(half) < 155); // half way from red to yellow

		ListView list = (ListView) activity.findViewById(R.id.listView1);
		list.getChildAt(0).findViewById(R.id.list_row_visibility).performClick();
		// Hiding the top row's layer leaves only the yellow layer on screen.
		assertEquals(YELLOW, screenPixel());
	}

	@Test
	public void layerRules() {
		// one layer: nothing to move or delete, and no layer below to merge with
		press(R.id.layerpanel_move);
		press(R.id.layerpanel_delete);
		assertNull(activity.getFragmentManager().findFragmentByTag("list_layer_move"));
		assertNull(activity.getFragmentManager().findFragmentByTag("delete_layer"));
		// Item 2 is merge down, which needs a layer below the current one.
		addLayer(2);
		assertEquals("Failed to merge layer.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, project.getLayerCount());

		// at most 10 layers, whichever way they are added
		for (int i = 1; i < 10; i++) {
			addLayer(0);
		}
		assertEquals(10, project.getLayerCount());
		addLayer(0);
		assertEquals("Failed to add layer.", ShadowToast.getTextOfLatestToast());
		addLayer(4);
		assertEquals("Failed to import layer.", ShadowToast.getTextOfLatestToast());
		// The limit is checked before the picker starts, so no intent is sent.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(10, project.getLayerCount());
	}
}
