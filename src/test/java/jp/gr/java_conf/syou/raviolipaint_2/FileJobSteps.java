/*
 * Shared user steps for the file, export and dialog tests, as static methods on a class that
 * cannot be instantiated. Every step that changes the UI ends with settle(), which runs pending
 * fragment transactions and then the main looper, so a dialog shown by a click can be found by its
 * tag on the next line. await() polls the same way while a background job runs. Gallery is
 * registered under the MediaStore authority: every query answers one row holding picked, and every
 * insert is kept in order.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's steps shared by ProjectFileTest, ExportTest and DialogTest: start the app, press a
 * sub-menu entry or a shortcut, answer the dialogs, wait for a progress dialog to finish.
 */
final class FileJobSteps {
	private FileJobSteps() {
	}

	/** Settings are written before the activity (re)reads them in onResume. */
	static void prefs(String key, Object value) {
		// Booleans go to putBoolean and any other value is cast to String, so an Integer would
		// throw ClassCastException; commit() writes synchronously, before the activity starts.
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.edit().putBoolean(key, (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.edit().putString(key, (String) value).commit();
		}
	}

	static MainActivity start() {
		return launch().get();
	}

	/** Starts the app with its external storage mounted, as on a device. */
	static ActivityController<MainActivity> launch() {
		// Set before setup so the activity sees mounted storage from its first lifecycle calls.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** Opens the sub-menu from the sidebar and presses one of its entries. */
	static void menu(MainActivity activity, int id) {
		activity.findViewById(R.id.sidebar_toggle_menu).performClick();
		// The sub-menu is taken to be the latest popup Robolectric recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
		settle(activity);
	}

	static void key(MainActivity activity, int keyCode, int meta) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp and the same meta state, for example META_CTRL_ON for
		// Ctrl+N.
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta));
		settle(activity);
	}

	static void settle(MainActivity activity) {
		// Transactions run first so fragments added with commit() are attached, then the looper
		// runs what they and the click posted.
		activity.getFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
	}

	static DialogFragment dialog(MainActivity activity, String tag) {
		// Settles first so a dialog that was just committed can be found; a missing tag fails the
		// test with that tag in the message.
		settle(activity);
		Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
		assertNotNull("dialog " + tag, f);
		return (DialogFragment) f;
	}

	static void button(MainActivity activity, DialogFragment dialog, int which) {
		((AlertDialog) dialog.getDialog()).getButton(which).performClick();
		// The cast needs an AlertDialog; which is a DialogInterface button constant such as
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		settle(activity);
	}

	static void item(MainActivity activity, DialogFragment dialog, int index) {
		((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, index, index);
		// The list row click passes index as both the position and the id.
		settle(activity);
	}

	/** Waits for a progress dialog (a background loader) to report and close itself. */
	static void await(MainActivity activity, String tag) {
		// Up to 1200 rounds of settle and a 50 ms sleep, about one minute, so results the
		// background job posts to the looper are handled; it returns as soon as the tagged
		// fragment is gone.
		for (int i = 0; i < 1200; i++) {
			settle(activity);
			if (activity.getFragmentManager().findFragmentByTag(tag) == null) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the test then fails.
				break;
			}
		}
		fail(tag + " did not finish");
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first, parent before children; the first match in child order is returned, or null
		// when none matches.
		if (type.isInstance(root)) return (T) root;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	static View content(DialogFragment dialog) {
		// The whole decor view, so find() and findViewById see the custom content as well as the
		// alert's own views.
		return dialog.getDialog().getWindow().getDecorView();
	}

	static File png(File dir, String name, int w, int h, int x, int y, int color) throws Exception {
		// A clear w x h bitmap with one pixel set, saved as PNG at quality 100; png(dir, "a.png",
		// 4, 4, 1, 1, RED) gives a clear 4 x 4 image with one red pixel.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setPixel(x, y, color);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Installs the device's MediaStore as the app sees it: picks return one file, inserts are kept. */
	static Gallery gallery() {
		return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	public static class Gallery extends ContentProvider {
		/**
		 * The single value of every query row; null until a test sets it.
		 */
		String picked;
		final List<ContentValues> inserted = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// One row whatever the uri, selection or order; the row holds one value, so
			// MatrixCursor.addRow throws unless exactly one column was requested.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] {picked});
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// The returned uri ends with the 1-based insert count, so the first insert gives
			// ".../1".
			return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
