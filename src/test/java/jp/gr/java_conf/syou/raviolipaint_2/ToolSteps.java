package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The user's steps shared by FillToolTest, SelectionTest, ScreenToolTest and ToolPanelTest: start
 * the app, press a tool in the tool column, touch the canvas through the Screen view, use the
 * tool popup, answer dialogs and the image picker. Canvas points are given in project pixels.
 */
final class ToolSteps {
	private ToolSteps() {
	}

	static MainActivity start() {
		// flood fills run their background part at once; the result still comes through the looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each call builds a new activity, but preferences persist within the test, so a second
		// call acts as a restart.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static Bitmap layer(MainActivity activity) {
		return activity.getProject().getLayer(-1).getBitmap();
	}

	static View toolButton(MainActivity activity, String key) {
		ViewGroup column = activity.toolPanel.toolContainer;
		for (int i = 0; i < column.getChildCount(); i++) {
			View v = column.getChildAt(i);
			// Children without a ToolTag are skipped. It returns null when no id matches, and
			// pick() would then fail.
			if (v.getTag() instanceof ToolTag && key.equals(((ToolTag) v.getTag()).id)) return v;
		}
		return null;
	}

	static void pick(MainActivity activity, String key) {
		toolButton(activity, key).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Presses the tool twice: the second press opens its settings popup, whose content is returned. */
	static View panel(MainActivity activity, String key) {
		// The first press selects the tool and the second opens its popup.
		pick(activity, key);
		pick(activity, key);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void touchView(MainActivity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.screen.dispatchTouchEvent(event);
		event.recycle();
	}

	static void touch(MainActivity activity, int action, float x, float y) {
		Project p = activity.getProject();
		// Converts project pixels to view coordinates: x·scale + offset, then multiplied by
		// displayScale. For example, scale 2, offset 10 and x 5 give 20 before displayScale.
		touchView(activity, action, (x * p.getScale() + p.getOffsetX()) * activity.screen.displayScale,
				(y * p.getScale() + p.getOffsetY()) * activity.screen.displayScale);
	}

	/** A finger down at the first point, moving through the others, up at the last. */
	static void drag(MainActivity activity, float... xy) {
		// Needs an even number of values, at least one point. A single point gives a down and an
		// up at the same spot with no moves.
		touch(activity, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(activity, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(activity, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		ShadowLooper.idleMainLooper();
	}

	/** Taps button n of the toolbar the screen tools draw at (72dp, 4dp), 48dp per button. */
	static void toolbar(MainActivity activity, int column, int row) {
		float density = activity.getResources().getDisplayMetrics().density;
		float size = activity.screen.buttonSize;
		// Aims at the centre of the button. With density 1, size 48 and column 1, x = 72 + 72 =
		// 144.
		float x = 72 * density + size * (column + 0.5f);
		float y = 4 * density + size * (row + 0.5f);
		touchView(activity, MotionEvent.ACTION_DOWN, x, y);
		touchView(activity, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
	}

	static void key(MainActivity activity, int keyCode, int meta) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta));
		if (meta != 0) {
			// the modifier is let go too, so it does not stay held for later touches
			activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT, 0, 0));
		}
		// Commits dialogs that shortcuts show, so dialog() can find them by tag.
		activity.getFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
	}

	/** Holds a modifier key (Shift/Alt) down, or releases it with meta 0. */
	static void modifier(MainActivity activity, int keyCode, int meta) {
		activity.dispatchKeyEvent(new KeyEvent(0, 0, meta != 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP,
				keyCode, 0, meta));
	}

	static AlertDialog dialog(MainActivity activity, String tag) {
		activity.getFragmentManager().executePendingTransactions();
		// Fails with a NullPointerException when no fragment has this tag.
		return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static void chooseItem(MainActivity activity, String tag, int which) {
		// which is the item's index in the dialog's list.
		shadowOf(dialog(activity, tag)).clickOnItem(which);
		ShadowLooper.idleMainLooper();
	}

	static void enterText(MainActivity activity, String tag, String text) {
		AlertDialog d = dialog(activity, tag);
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the sub-menu from the sidebar and presses one of its entries. */
	static void menu(MainActivity activity, int id) {
		activity.findViewById(R.id.sidebar_toggle_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id).performClick();
		activity.getFragmentManager().executePendingTransactions();
	}

	/** Taps a CustomSeekbar of a tool panel at a fraction of its track, as a finger does. */
	static void slide(View panel, int id, float fraction) {
		SeekBar bar = panel.findViewById(id).findViewById(R.id.custom_seekbar_seekbar);
		// Skips the padding and scales across the track. For a 200 px bar with 10 px padding on
		// each side, 0.5 gives x = 100.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0);
		bar.dispatchTouchEvent(down);
		bar.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/** Answers the gallery picker the activity started with a PNG of one colour, w x h. */
	static void answerPicker(MainActivity activity, int color, int w, int h) throws Exception {
		// The uptime suffix keeps files from separate calls apart.
		File file = new File(activity.getCacheDir(), "picked" + SystemClock.uptimeMillis() + ".png");
		Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A query for this URI returns a cursor whose DATA column holds the file's path.
		Uri uri = Uri.parse("content://picker.test/images/" + file.getName());
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{file.getPath()}});
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		// The activity must already have started the picker; its intent is answered with RESULT_OK
		// and the URI.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
		ShadowLooper.idleMainLooper();
	}

	/** Counts the pixels of the rectangle [x0,x1) x [y0,y1) whose alpha is above 0. */
	static int painted(Bitmap b, int x0, int y0, int x1, int y1) {
		// An empty rectangle counts 0. x1 < x0 or y1 < y0 makes a negative array size and throws.
		int[] pixels = new int[(x1 - x0) * (y1 - y0)];
		b.getPixels(pixels, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
		int n = 0;
		for (int c : pixels) {
			// The unsigned shift leaves just the alpha byte.
			if ((c >>> 24) != 0) n++;
		}
		return n;
	}
}
