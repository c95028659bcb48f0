/*
 * Opens Settings from the menu and steps MainActivity and PrefsActivity through the lifecycle by
 * hand with Robolectric controllers. It changes preferences on the real SettingsFragment and then
 * checks their effect back on the painting screen: display scale, background, frame rate text,
 * temporary-save menu items, volume-key undo, work-size limits and the tip-width outline. Each
 * settings round trip may hand back a different activity instance, so the activity field is
 * re-read from the controller afterwards.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings opened from the menu, changed as a user ticks them, and their effect once back in the
 * painting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The controller outlives any recreation of the activity; activity is refreshed from it after
	 * each settings round trip.
	 */
	private ActivityController<MainActivity> main;
	private MainActivity activity;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		activity = main.get();
		// Idling lets posted layout work finish, so views have real sizes before tests measure or
		// draw them.
		ShadowLooper.idleMainLooper();
	}

	private View menu() {
		activity.findViewById(R.id.sidebar_toggle_menu).performClick();
		ShadowLooper.idleMainLooper();
		// The menu is the sidebar's popup window; its content view is returned so items can be
		// found and clicked.
		return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Opens Settings from the menu, sets each key/value pair there and comes back. */
	private SettingsFragment settings(Object... keyValues) {
		menu().findViewById(R.id.action_settings).performClick();
		ShadowLooper.idleMainLooper();
		// Settings must be started for a result with PrefsActivity; the recorded intent is reused
		// to build that activity and to deliver the result.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PrefsActivity.class.getName(), started.intent.getComponent().getClassName());
		// The calls follow the system's order: main paused, PrefsActivity created and resumed,
		// then main stopped.
		main.pause();
		ActivityController<PrefsActivity> prefs = Robolectric.buildActivity(PrefsActivity.class, started.intent).setup();
		main.stop();
		SettingsFragment fragment = (SettingsFragment) prefs.get().getFragmentManager().findFragmentById(android.R.id.content);
		// Arguments alternate key and value: a Boolean for a checkbox preference and a String for
		// a list preference. Any other pairing throws a ClassCastException, and an odd count runs
		// past the end of the array.
		for (int i = 0; i < keyValues.length; i += 2) {
			Object preference = fragment.findPreference((String) keyValues[i]);
			if (preference instanceof CheckBoxPreference)
				((CheckBoxPreference) preference).setChecked((Boolean) keyValues[i + 1]);
			else
				((ListPreference) preference).setValue((String) keyValues[i + 1]);
		}
		// The settings screen is paused before main restarts, and the result is delivered as
		// RESULT_CANCELED.
		prefs.pause();
		main.restart();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		// Resume is called only when the controller still holds the same instance; otherwise the
		// result handling has already replaced the activity, and the field is switched to the new
		// one below.
		if (main.get() == activity)
			main.resume();
		activity = main.get();
		prefs.stop().destroy();
		ShadowLooper.idleMainLooper();
		return fragment;
	}

	private Bitmap layer() {
		Project project = activity.getProject();
		return project.getLayer(project.getCurrentIndex()).getBitmap();
	}

	/**
	 * Renders the Screen view into an ARGB bitmap of the view's own size, so two calls give
	 * comparable images.
	 */
	private Bitmap drawScreen() {
		View screen = activity.findViewById(R.id.screen1);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Counts pixels that differ; both bitmaps come from drawScreen on the same view, so they share
	 * the size of a.
	 */
	private static int changed(Bitmap a, Bitmap b) {
		int n = 0;
		for (int y = 0; y < a.getHeight(); y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				if (a.getPixel(x, y) != b.getPixel(x, y))
					n++;
			}
		}
		return n;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event whose down time equals its event time, with meta state 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.findViewById(R.id.screen1).dispatchTouchEvent(event);
		event.recycle();
		ShadowLooper.idleMainLooper();
	}

	private void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void screenSettingsApplyOnReturn() {
		Bitmap before = drawScreen();
		// With the default background, (40,100) is not plain white; after the background is
		// switched off, the centre of the view reads pure white.
		assertNotEquals(0xffffffff, before.getPixel(40, 100));
		SettingsFragment fragment = settings("prefs_screen_scale", "1", "prefs_background", false, "prefs_show_fps", true);
		ListPreference scale = (ListPreference) fragment.findPreference("prefs_screen_scale");
		assertEquals(scale.getEntry(), scale.getSummary());

		Screen screen = activity.findViewById(R.id.screen1);
		// Scale value "1" halves the displayed canvas relative to the view, within 1 px.
		assertEquals(screen.getWidth() / 2, screen.getScaledCanvasWidth(), 1);
		Bitmap after = drawScreen();
		assertEquals(0xffffffff, after.getPixel(after.getWidth() / 2, after.getHeight() / 2));
		// The frame rate is written in the bottom right corner.
		int text = 0;
		// Counts non-white pixels in the bottom-right 40 by 20 area; more than 10 means the
		// frame-rate text was drawn.
		for (int y = after.getHeight() - 20; y < after.getHeight(); y++) {
			for (int x = after.getWidth() - 40; x < after.getWidth(); x++) {
				if (after.getPixel(x, y) != 0xffffffff)
					text++;
			}
		}
		assertTrue(text > 10);
		assertWholePictureShows(screen);

		settings("prefs_screen_scale", "0");
		assertWholePictureShows((Screen) activity.findViewById(R.id.screen1));
	}

	/** The picture lies wholly inside the view after the canvas display resolution changes. */
	private void assertWholePictureShows(Screen screen) {
		Project p = activity.getProject();
		// The 1 px slack covers rounding of offset plus width × scale against the scaled canvas
		// size.
		assertTrue(p.getOffsetX() >= 0 && p.getOffsetX() + p.width * p.getScale() <= screen.getScaledCanvasWidth() + 1);
		assertTrue(p.getOffsetY() >= 0 && p.getOffsetY() + p.height * p.getScale() <= screen.getScaledCanvasHeight() + 1);
	}

	@Test
	public void temporarySaveAndVolumeKeysApplyOnReturn() {
		View menu = menu();
		assertEquals(View.GONE, menu.findViewById(R.id.action_pause).getVisibility());
		activity.dismissPopup();
		settings("prefs_enable_temporary_save", true, "prefs_undo_redo_the_volume", true);
		menu = menu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.action_pause).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.action_resume).getVisibility());
		activity.dismissPopup();

		Project project = activity.getProject();
		// Wrapping the erase in startEdit and commitEdit makes it one undo record, which the
		// volume keys then undo to transparent and redo to red.
		project.startEdit();
		layer().eraseColor(0xffff0000);
		project.commitEdit();
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, layer().getPixel(5, 5));
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0xffff0000, layer().getPixel(5, 5));
	}

	@Test
	public void worksizeLimitsAreLiftedWhenDisabled() {
		// Eleven adds stop at 10 layers and a 3000 px request is cut to 2048. With the limit off,
		// the new project keeps 3000, and eleven adds on its first layer reach 12.
		for (int i = 0; i < 11; i++)
			activity.onDialogItemAction("list_layer_add", null, 0, false);
		assertEquals(10, activity.getProject().getLayerCount());
		activity.createProject(3000, 8);
		assertEquals(2048, activity.getProject().width);

		settings("prefs_disable_worksize_limit", true);
		activity.createProject(3000, 8);
		assertEquals(3000, activity.getProject().width);
		for (int i = 0; i < 11; i++)
			activity.onDialogItemAction("list_layer_add", null, 0, false);
		assertEquals(12, activity.getProject().getLayerCount());
	}

	@Test
	public void tipWidthOutlineFollowsThePreference() {
		Bitmap before = drawScreen();
		// Pressing without releasing shows the tip outline, so a redraw differs from the earlier
		// image; with the preference off, the same press changes nothing.
		touch(MotionEvent.ACTION_DOWN, 40, 100);
		int shown = changed(before, drawScreen());
		touch(MotionEvent.ACTION_UP, 40, 100);
		assertTrue(shown > 0);

		settings("prefs_show_tip_width", false);
		before = drawScreen();
		touch(MotionEvent.ACTION_DOWN, 40, 200);
		assertEquals(0, changed(before, drawScreen()));
	}
}
