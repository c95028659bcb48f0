/*
 * Runs the painting app's main screen. It ties the Screen view, the tool panel, the layer panel,
 * the colour button and the popups to a ToolController, and to the current Project held by the
 * Globals application object. Input arrives from hardware keys (dispatchKeyEvent, then
 * handleShortcutKey), from layout click handlers, and from the Screen through the CanvasTool
 * callbacks. Dialogs are shown under string tags and report back through onDialogItemAction,
 * onPathChosen and onTextEntered, which branch on those same tags. Image picks and the settings
 * screen return through onActivityResult by request code. Most actions first finish the active
 * tool and roll back any pending edit before touching the project.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.dialog.ArchiveExportDialog;
import app.dialog.DialogBuilder;
import app.dialog.DialogCallback;
import app.dialog.ExportSettingsDialog;
import app.dialog.ImageExportDialog;
import app.dialog.ProjectLoadDialog;
import app.dialog.SaveProgressDialog;
import app.dialog.SketchCreatorDialog;
import app.dialog.TextInputDialog;
import ui.filechooser.FileChooserDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity implements DialogCallback, CanvasTool {

	/**
	 * Drawing view; onCreate registers this activity as its listener, so it calls back here for
	 * rendering, touches and offset/scale clamping.
	 */
	Screen screen;
	/**
	 * Tool selector; it resolves register names via notifyToolSelected and supplies the tool names
	 * and templates shown in popups and dialogs.
	 */
	CustomToolSelectorEditor toolPanel;
	CustomColorButton colorButton;
	private AdView adView;

	/**
	 * Layer list adapter; refreshLayerList only notifies it of changes, and onDestroy drops it.
	 */
	private LayerListAdapter adapter;
	private ListView listView;
	private View layerPanel;

	Spinner blendModeSpinner;
	SeekBar alphaSeekBar;

	/**
	 * The single popup currently tracked; showPopup dismisses the previous one first, and the
	 * content view's tag ("tag_popup_window_menu", "_color" or "_tool") tells which kind it is.
	 */
	private PopupWindow popupWindow;

	/**
	 * Owns the active tool, the foreground and background colours and the active tool's page name;
	 * it is built with this activity as its host.
	 */
	final ToolController toolManager = new ToolController(this);

	/**
	 * Preference-driven flags, reloaded from default SharedPreferences in every onResume.
	 */
	private boolean volumeKeyUndo = false;
	private boolean temporarySave = false;
	private boolean disableWorksizeLimit = false;
	/**
	 * Ten tool slots addressed by the digit keys, each holding a tool page name or null when
	 * empty; onPause and onResume persist them under "prefs_tool_reg_0" to "prefs_tool_reg_9".
	 */
	private String[] toolRegisters = new String[10];
	/**
	 * Set when the activity is re-created from saved state, and after the first onPostResume;
	 * onPostResume uses it to choose between creating a default project and offering the auto-save
	 * reload.
	 */
	private boolean started = false;

	/**
	 * Handed to each newly built ColorPanel through setState.
	 */
	int colorPickerState = 0;

	/**
	 * Modifier state copied from each key event in dispatchKeyEvent before any shortcut is
	 * handled.
	 */
	boolean ctrlPressed = false;
	boolean altPressed = false;
	boolean shiftPressed = false;

	/**
	 * Shows the SaveProgressDialog under "_pause_dialog_", and only while a project is open; the
	 * tool is finished first so no half-drawn stroke is kept.
	 */
	private void showPauseDialog() {
		finishTool(true);
		if (hasProject()) {
			SaveProgressDialog.newInstance(false, null, false)
					.show(getFragmentManager(), "_pause_dialog_");
		}
	}

	/**
	 * The answer comes back as "resume_tmp" in onDialogItemAction: positive reloads with a null
	 * path, neutral reloads from the auto-save directory. The neutral button is offered only when
	 * that directory is known.
	 */
	private void showResumeDialog() {
		finishTool(true);

		FragmentManager fm = getFragmentManager();

		DialogBuilder builder = new DialogBuilder();

		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(getString(R.string.query_recovery_project));
		builder.setNegativeButton(android.R.string.cancel);

		if (((Globals) getApplication()).getAutoSaveDirectory() != null) {
			builder.setPositiveButton(R.string.recover_save_data);
			builder.setNeutralButton(R.string.recover_auto_save_data);
		} else {
			builder.setPositiveButton(android.R.string.yes);
		}

		builder.create().show(fm, "resume_tmp");
	}

	/**
	 * Item 0 of the answer opens the gallery picker (request 2); item 1 pastes the cache.png
	 * written by copyOrCutSelection.
	 */
	private void showPasteSourceDialog() {
		finishTool(true);

		DialogBuilder builder = new DialogBuilder();

		String[] names = getResources().getStringArray(
				R.array.array_paste_from);

		builder.setTitle(R.string.paste);
		builder.setItems(names);

		builder.create().show(getFragmentManager(), "tag_s_select_paste_source");
	}

	/**
	 * The chosen index (0 Bezier, 1 spline, in this array's order) is passed straight to
	 * screen.setToolType under "list_select_curve_tool".
	 */
	private void showCurveDialog() {
		finishTool(true);

		DialogBuilder builder = new DialogBuilder();

		String[] curveTypes = new String[] {
				getString(R.string.bezier_curve), getString(R.string.spline_curve)
		};

		builder.setTitle(getString(R.string.curve));
		builder.setItems(curveTypes);

		builder.create().show(getFragmentManager(), "list_select_curve_tool");
	}

	/**
	 * Passes false to finishTool because the mask change redraws the screen anyway.
	 */
	private void deselectAll() {
		finishTool(false);
		if (hasProject()) {
			getProject().clearMask();
			screen.refreshBitmap();
		}
	}

	private void invertSelection() {
		finishTool(false);
		if (hasProject()) {
			getProject().xorMask();
			screen.refreshBitmap();
		}
	}

	/**
	 * Its six list items are handled in the "list_layer_add" branch of onDialogItemAction.
	 */
	private void showAddLayerDialog() {
		finishTool(true);
		if (hasProject()) {
			FragmentManager fm = getFragmentManager();

			DialogBuilder builder = new DialogBuilder();

			String[] names = getResources().getStringArray(
					R.array.array_layer_add);

			builder.setTitle(getString(R.string.action_add));
			builder.setItems(names);

			builder.create().show(fm, "list_layer_add");
		}
	}

	/**
	 * Returns the tool-name label only while the tracked popup is the tool-settings popup;
	 * otherwise it returns null, and callers check for that.
	 */
	private TextView getToolNameView() {
		TextView view = null;
		if (popupWindow != null && popupWindow.getContentView() != null
				&& "tag_popup_window_tool".equals(popupWindow.getContentView().getTag())) {
			View v = popupWindow.getContentView().findViewById(R.id.activty_popup_tool_settings_name);
			if (v != null && v instanceof TextView) {
				view = (TextView)v;
			}
		}
		return view;
	}

	/**
	 * Returns the tool popup's root layout under the same tag check; it returns null when no tool
	 * popup is tracked, and applyImage and buildSubPanel receive that null.
	 */
	private LinearLayout getToolSettingsLayout() {
		LinearLayout layout = null;
		if (popupWindow != null && popupWindow.getContentView() != null
				&& "tag_popup_window_tool".equals(popupWindow.getContentView().getTag())) {
			View view = popupWindow.getContentView();
			if (view != null && view instanceof LinearLayout) {
				layout = (LinearLayout)view;
			}
		}
		return layout;
	}

	/**
	 * Replaces whatever popup was tracked. The background drawable together with outside-touchable
	 * lets a tap outside close it, and it is anchored to the screen view's window.
	 */
	private void showPopup(PopupWindow window, int gravity, int x, int y) {
		dismissPopup();

		if (window != null) {
			popupWindow = window;
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_popup_window));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

			popupWindow.showAtLocation(screen, gravity, x, y);
		}
	}

	/**
	 * Runs only for ACTION_DOWN of keys that isBoundKey accepts. It returns whether a binding
	 * matched, and dispatchKeyEvent ignores that result.
	 */
	private boolean handleShortcutKey(int keyCode, KeyEvent event) {
		if (event.isCanceled()) {
			return false;
		}

		// Handle repeats only if the key is a repeatable key.
		if (event.getRepeatCount() != 0
				&& (ctrlPressed || altPressed || shiftPressed || !isRepeatableKey(keyCode))) {
			return false;
		}

		boolean handled = true;
		int slot = -1;
		switch (keyCode) {
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				// The digit key codes are contiguous, so KEYCODE_3 gives slot 3. Ctrl+Shift erases
				// the slot, Ctrl stores the active tool in it, and any other state selects the
				// stored tool.
				slot = keyCode - KeyEvent.KEYCODE_0;
				if (ctrlPressed && shiftPressed) {
					applyToolRegister(slot, -1);
				} else if (ctrlPressed) {
					applyToolRegister(slot, 1);
				} else {
					applyToolRegister(slot, 0);
				}
				break;
			case KeyEvent.KEYCODE_NUMPAD_0:
			case KeyEvent.KEYCODE_NUMPAD_1:
			case KeyEvent.KEYCODE_NUMPAD_2:
			case KeyEvent.KEYCODE_NUMPAD_3:
			case KeyEvent.KEYCODE_NUMPAD_4:
			case KeyEvent.KEYCODE_NUMPAD_5:
			case KeyEvent.KEYCODE_NUMPAD_6:
			case KeyEvent.KEYCODE_NUMPAD_7:
			case KeyEvent.KEYCODE_NUMPAD_8:
			case KeyEvent.KEYCODE_NUMPAD_9:
				// The numpad digits follow the same slot mapping and modifier rules as the top-row
				// digits.
				slot = keyCode - KeyEvent.KEYCODE_NUMPAD_0;
				if (ctrlPressed && shiftPressed) {
					applyToolRegister(slot, -1);
				} else if (ctrlPressed) {
					applyToolRegister(slot, 1);
				} else {
					applyToolRegister(slot, 0);
				}
				break;
			default:
				// Here Ctrl+Shift+Y undoes and Ctrl+Shift+Z redoes, while plain Ctrl+Z undoes and
				// Ctrl+Y redoes.
				if (ctrlPressed && shiftPressed) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_N:
							showAddLayerDialog();
							break;
						case KeyEvent.KEYCODE_O:
							showResumeDialog();
							break;
						case KeyEvent.KEYCODE_S:
							showPauseDialog();
							break;
						case KeyEvent.KEYCODE_Y:
							undo();
							break;
						case KeyEvent.KEYCODE_Z:
							redo();
							break;
						default:
							handled = false;
							break;
					}
				} else if (ctrlPressed) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_A:
							deselectAll();
							break;
						case KeyEvent.KEYCODE_C:
							copyOrCutSelection(false);
							break;
						case KeyEvent.KEYCODE_E:
							showExportDialog();
							break;
						case KeyEvent.KEYCODE_H:
							flipScreen();
							break;
						case KeyEvent.KEYCODE_I:
							invertSelection();
							break;
						// zoomProject(-1) fits the whole picture to the view.
						case KeyEvent.KEYCODE_J:
							zoomProject(-1);
							break;
						case KeyEvent.KEYCODE_N:
							showNewProjectDialog();
							break;
						case KeyEvent.KEYCODE_O:
							showOpenProjectDialog();
							break;
						case KeyEvent.KEYCODE_S:
							showSaveProjectDialog();
							break;
						case KeyEvent.KEYCODE_T:
							// Switches the project's overlay on or off, then redraws so the change
							// shows.
							if (hasProject()) {
								getProject().overlayVisible = !getProject().overlayVisible;
								screen.refreshBitmap();
							}
							break;
						case KeyEvent.KEYCODE_V:
							showPasteSourceDialog();
							break;
						case KeyEvent.KEYCODE_X:
							copyOrCutSelection(true);
							break;
						case KeyEvent.KEYCODE_Y:
							redo();
							break;
						case KeyEvent.KEYCODE_Z:
							undo();
							break;
						default:
							handled = false;
							break;
					}
				} else {
					// Any key without Ctrl lands here, even with Shift or Alt held.
					switch (keyCode) {
						case KeyEvent.KEYCODE_Q:
							if (toolPanel.getVisibility() == View.VISIBLE) {
								toolPanel.setVisibility(View.GONE);
							} else {
								toolPanel.setVisibility(View.VISIBLE);
							}
							break;
						case KeyEvent.KEYCODE_E:
							if (layerPanel.getVisibility() == View.VISIBLE) {
								layerPanel.setVisibility(View.GONE);
							} else {
								layerPanel.setVisibility(View.VISIBLE);
							}
							break;
						// Arrows move the picture against the key direction. Right subtracts one
						// twentieth of the view width from offsetX, so the picture shifts left and
						// more of its right side shows.
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							panProject(-1, 0);
							break;
						case KeyEvent.KEYCODE_DPAD_LEFT:
							panProject(1, 0);
							break;
						case KeyEvent.KEYCODE_DPAD_UP:
							panProject(0, 1);
							break;
						case KeyEvent.KEYCODE_DPAD_DOWN:
							panProject(0, -1);
							break;
						// Zoom modes: 1 multiplies the scale by 1.414, 2 by 0.707, and 0 resets it
						// to 1.
						case KeyEvent.KEYCODE_PERIOD:
						case KeyEvent.KEYCODE_PLUS:
						case KeyEvent.KEYCODE_NUMPAD_ADD:
							zoomProject(1);
							break;
						case KeyEvent.KEYCODE_COMMA:
						case KeyEvent.KEYCODE_MINUS:
						case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
							zoomProject(2);
							break;
						case KeyEvent.KEYCODE_SLASH:
							zoomProject(0);
							break;
						// D and F set the current tool's filled flag on and off, and A and S do
						// the same for its active flag; all four keys may auto-repeat.
						case KeyEvent.KEYCODE_D:
							toolManager.currentTool.setFilled(true);
							break;
						case KeyEvent.KEYCODE_A:
							toolManager.currentTool.setActive(true);
							break;
						case KeyEvent.KEYCODE_F:
							toolManager.currentTool.setFilled(false);
							break;
						case KeyEvent.KEYCODE_S:
							toolManager.currentTool.setActive(false);
							break;
						case KeyEvent.KEYCODE_P:
							screen.setColorPickerTool(toolManager.getColor());
							break;
						case KeyEvent.KEYCODE_INSERT:
							fillLayer(toolManager.getColor());
							break;
						// Forward-delete fills the current layer with transparent pixels. Insert
						// fills it with the foreground colour.
						case KeyEvent.KEYCODE_FORWARD_DEL:
							fillLayer(Color.TRANSPARENT);
							break;
						case KeyEvent.KEYCODE_X:
							swapColors();
							break;
						case KeyEvent.KEYCODE_W:
							if ("tag_popup_window_color".equals(getPopupTag())) {
								dismissPopup();
							} else {
								showColorPopup();
							}
							break;
						// Clears the workspace by hiding both side panels and closing any popup.
						case KeyEvent.KEYCODE_TAB:
							toolPanel.setVisibility(View.GONE);
							layerPanel.setVisibility(View.GONE);
							dismissPopup();
							break;
						default:
							handled = false;
							break;
					}
				}
				break;
		}
		return handled;
	}

	// mode: -1 erases the register, 0 selects the registered tool, 1 stores the active tool.
	private void applyToolRegister(int index, int mode) {
		// Indexes outside 0..9 and modes other than -1, 0 or 1 do nothing.
		if (0 <= index && index < toolRegisters.length) {
			if (mode == -1) {
				toolRegisters[index] = null;
				Toast.makeText(getApplicationContext(),
						"Erased the tool [" + index + "].", Toast.LENGTH_SHORT).show();
			} else if (mode == 0) {
				// An empty slot passes null; any slot that notifyToolSelected rejects is reported
				// as invalid.
				boolean active = toolPanel.notifyToolSelected(toolRegisters[index]);
				if (!active) {
					Toast.makeText(getApplicationContext(),
							"Tool [" + index + "] is invalid.", Toast.LENGTH_SHORT).show();
				}
			} else if (mode == 1) {
				// Stores the same page-name identifier that onSaveInstanceState saves as the tool
				// id.
				toolRegisters[index] = toolManager.pageName;
				Toast.makeText(getApplicationContext(),
						"Saved the active tool to [" + index + "].", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * With forced set, the project is refitted and centred before the controls are synced. Only
	 * the width drives the scale: with a 1000 px panel and a 2000 px project, scale =
	 * 0.96*1000/2000 = 0.48. With that scale applied, offsetX = 0.5*(1000-960) = 20. A project
	 * that fits keeps scale 1. Because the height is not considered, a tall project can get a
	 * negative offsetY.
	 */
	private void refreshProjectView(boolean forced) {
		if (hasProject()) {
			Project project = getProject();
			if (forced) {
				int panelWidth = screen.getScaledCanvasWidth();
				int panelHeight = screen.getScaledCanvasHeight();
				int projectWidth = project.width;
				int projectHeight = project.height;
				float scale = (panelWidth < projectWidth && projectWidth > 0)
						? 0.96f * panelWidth / projectWidth : 1;
				// setZoom returns the scale it actually applied, so the centring maths uses that
				// value rather than the requested one.
				float newScale = project.setZoom(scale, screen.getScaledCanvasWidth(), screen.getScaledCanvasHeight());
				int newOffsetX = (int) (0.5f * (panelWidth - projectWidth * newScale));
				project.setOffsetX(newOffsetX, screen.getScaledCanvasWidth(), screen.getScaledCanvasHeight());
				int newOffsetY = (int) (0.5f * (panelHeight - projectHeight * newScale));
				project.setOffsetY(newOffsetY, screen.getScaledCanvasWidth(), screen.getScaledCanvasHeight());
			}

			// The alpha bar and blend spinner are synced to the current layer even when the view
			// is not refitted.
			alphaSeekBar.setProgress(project.getCurrentAlpha());
			blendModeSpinner.setSelection(project.getCurrentBlendMode());
		}

		// Redraws even with no project, so a closed project disappears from the screen.
		screen.refreshBitmap();
		refreshLayerList();
	}

	private void panProject(int dx, int dy) {
		finishTool(false);

		Project project = getProject();
		if (project != null) {
			// Each press moves the picture by one twentieth of the scaled canvas; an 800-wide
			// canvas gives 40 units. The setters' returned clamped values are not used here.
			int x = (screen.getScaledCanvasWidth() / 20) * dx;
			int y = (screen.getScaledCanvasHeight() / 20) * dy;
			project.setOffsetX(project.getOffsetX() + x, screen.getScaledCanvasWidth(), screen.getScaledCanvasHeight());
			project.setOffsetY(project.getOffsetY() + y, screen.getScaledCanvasWidth(), screen.getScaledCanvasHeight());
			screen.refreshBitmap();
		}
	}

	/**
	 * Ends the tool gesture, then discards any uncommitted edit. It redraws only when a rollback
	 * really happened and refresh is true; callers that redraw anyway pass false.
	 */
	private void finishTool(boolean refresh) {
		toolManager.finishTool();
		if (hasProject()) {
			if (getProject().rollbackEdit()) {
				if (refresh) {
					screen.refreshBitmap();
				}
			}
		}
	}

	/**
	 * Allows up to ten layers unless the limit is off in the preferences: a count of 9 may grow to
	 * 10, but a count of 10 is refused.
	 */
	private boolean canAddLayer(int layerCount) {
		return disableWorksizeLimit || (layerCount < 10);
	}

	/**
	 * Copy and cut go through a PNG file named cache.png in the app cache, which the paste
	 * dialog's second item reads back. A null crop means an empty selection.
	 */
	private void copyOrCutSelection(boolean shouldCut) {
		finishTool(true);

		if (hasProject()) {
			try {
				Bitmap bitmap = getProject().cropSelection();
				boolean successful = true;
				if (bitmap != null) {
					FileOutputStream os = null;
					try {
						// The clipboard is this one fixed file, so each copy replaces the previous
						// one.
						File cacheFile = new File(getApplicationContext().getCacheDir(), "cache.png");
						if (cacheFile.exists()) {
							cacheFile.delete();
						}
						os = new FileOutputStream(cacheFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
						os.flush();
						// The layer is erased only after the PNG was written and flushed without
						// an exception, so a failed write leaves the layer untouched. The erase
						// sits between commitTool and endEdit, the same pair fillLayer uses.
						if (shouldCut) {
							toolManager.commitTool();
							Bitmap selBitmap = getProject().getLayer(-1).getBitmap();
							if (selBitmap != null && !selBitmap.isRecycled()) {
								selBitmap.eraseColor(Color.TRANSPARENT);
							}
							toolManager.endEdit();
							screen.refreshBitmap();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						successful = false;
					} catch (IOException e) {
						e.printStackTrace();
						successful = false;
					} finally {
						if (os != null) {
							// closing quietly.
							try {
								os.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					if (successful) {
						Toast.makeText(getApplicationContext(),
								shouldCut ? "Successful to cut." : "Successful to copy.",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								shouldCut ? "Failed to cut." : "Failed to copy.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Selected area is empty.",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Out-of-memory error.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Keys that may act on auto-repeat: the pan arrows, the zoom in/out keys and the A/S/D/F tool
	 * toggles. The check matters only when no modifier is held.
	 */
	private static final boolean isRepeatableKey(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_F:
			case KeyEvent.KEYCODE_D:
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_PLUS:
			case KeyEvent.KEYCODE_NUMPAD_ADD:
			case KeyEvent.KEYCODE_PERIOD:
			case KeyEvent.KEYCODE_MINUS:
			case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
			case KeyEvent.KEYCODE_COMMA:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Every key listed here is consumed by dispatchKeyEvent, even when handleShortcutKey has no
	 * action for the current modifier combination.
	 */
	private static final boolean isBoundKey(int keyCode) {
		switch (keyCode) {
			// Tool registers
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
			case KeyEvent.KEYCODE_NUMPAD_0:
			case KeyEvent.KEYCODE_NUMPAD_1:
			case KeyEvent.KEYCODE_NUMPAD_2:
			case KeyEvent.KEYCODE_NUMPAD_3:
			case KeyEvent.KEYCODE_NUMPAD_4:
			case KeyEvent.KEYCODE_NUMPAD_5:
			case KeyEvent.KEYCODE_NUMPAD_6:
			case KeyEvent.KEYCODE_NUMPAD_7:
			case KeyEvent.KEYCODE_NUMPAD_8:
			case KeyEvent.KEYCODE_NUMPAD_9:
			// Shortcut keys
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_C:
			case KeyEvent.KEYCODE_D:
			case KeyEvent.KEYCODE_E:
			case KeyEvent.KEYCODE_F:
			case KeyEvent.KEYCODE_H:
			case KeyEvent.KEYCODE_I:
			case KeyEvent.KEYCODE_J:
			case KeyEvent.KEYCODE_N:
			case KeyEvent.KEYCODE_O:
			case KeyEvent.KEYCODE_P:
			case KeyEvent.KEYCODE_Q:
			case KeyEvent.KEYCODE_R:
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_T:
			case KeyEvent.KEYCODE_V:
			case KeyEvent.KEYCODE_W:
			case KeyEvent.KEYCODE_X:
			case KeyEvent.KEYCODE_Y:
			case KeyEvent.KEYCODE_Z:
			case KeyEvent.KEYCODE_COMMA:
			case KeyEvent.KEYCODE_PERIOD:
			case KeyEvent.KEYCODE_TAB:
			case KeyEvent.KEYCODE_MINUS:
			case KeyEvent.KEYCODE_SLASH:
			case KeyEvent.KEYCODE_PLUS:
			case KeyEvent.KEYCODE_FORWARD_DEL:
			case KeyEvent.KEYCODE_INSERT:
			case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
			case KeyEvent.KEYCODE_NUMPAD_ADD:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Bitmap.eraseColor sets every pixel of the layer that getLayer(-1) returns to the given
	 * colour, including its alpha. A recycled bitmap is skipped, but endEdit and the redraw still
	 * run.
	 */
	private void fillLayer(int color) {
		finishTool(false);

		Project project = getProject();
		if (project != null) {
			toolManager.commitTool();
			Bitmap bitmap = project.getLayer(-1).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.eraseColor(color);
			}
			toolManager.endEdit();
			screen.refreshBitmap();
		}
	}

	/**
	 * After the scale is clamped, both offsets shift by half the scale change times the project
	 * size, so the picture's centre stays in place. Example: scale 1, width 1000, left 0, mode 1
	 * gives newScale 1.414 and newLeft = 0 + (1 - 1.414)*500 = -207. The centre stays at -207 +
	 * 707 = 500, as before.
	 */
	private void zoomProject(int mode) {
		finishTool(false);

		Project project = getProject();
		if (project != null) {
			if (mode == -1) {
				getProject().fitToView(screen.getScaledCanvasWidth(), screen.getScaledCanvasHeight());
			} else {
				final float scale = project.getScale();
				final int left = project.getOffsetX();
				final int top = project.getOffsetY();
				// Any other mode resets the zoom to 1.
				float newScale = 1f;
				switch (mode) {
					case 1:
						newScale = 1.414f * scale;
						break;
					case 2:
						newScale = 0.707f * scale;
						break;
					default:
						break;
				}
				newScale = project.setZoom(newScale, screen.getScaledCanvasWidth(), screen.getScaledCanvasHeight());
				final float deltaScale = (scale - newScale);
				final int newLeft = (int)(left + deltaScale * project.width / 2f);
				final int newTop  = (int)(top + deltaScale * project.height / 2f);
				project.setOffsetX(newLeft, screen.getScaledCanvasWidth(), screen.getScaledCanvasHeight());
				project.setOffsetY(newTop, screen.getScaledCanvasWidth(), screen.getScaledCanvasHeight());
			}
		}

		screen.refreshBitmap();
	}

	/**
	 * A value of -1 means no limit; it is passed to Project.createFromImage and
	 * AppUtils.decodeSampledFile.
	 */
	private int getMaxSize() {
		return disableWorksizeLimit ? -1 : 2048;
	}

	private Globals getGlobals() {
		return (Globals) getApplication();
	}

	/**
	 * Finishes the tool, drops the pending edit and closes the layers, but leaves the project
	 * registered in Globals. It is used by closeProject, onPause and onDestroy.
	 */
	private void flushProject() {
		toolManager.finishTool();

		if (hasProject()) {
			Project project = getProject();
			project.rollbackEdit();
			project.closeLayers();
		}

		refreshLayerList();
	}

	/**
	 * Globals.closeProject drops the current project after its layers are closed; the redraw then
	 * shows an empty screen.
	 */
	private void closeProject() {
		flushProject();

		((Globals) getApplication()).closeProject();

		screen.refreshBitmap();
	}

	/**
	 * Returns the tag only of a popup that is showing. This lets the show* methods skip reopening
	 * a popup of the same kind, and lets W toggle the colour popup.
	 */
	private Object getPopupTag() {
		Object tagObj = null;
		if (popupWindow != null && popupWindow.isShowing()) {
			tagObj = popupWindow.getContentView().getTag();
		}
		return tagObj;
	}

	/**
	 * The pause and resume items appear only when the temporary-save preference is on. The menu is
	 * pinned to the top right, level with the screen view's top edge.
	 */
	private void showSubMenu() {
		if (!"tag_popup_window_menu".equals(getPopupTag())) {
			ViewGroup layout = (ViewGroup) View.inflate(this,
					R.layout.activity_popup_sub_menu, null);
			if (temporarySave) {
				layout.findViewById(R.id.action_pause).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.action_resume).setVisibility(View.VISIBLE);
			} else {
				layout.findViewById(R.id.action_pause).setVisibility(View.GONE);
				layout.findViewById(R.id.action_resume).setVisibility(View.GONE);
			}
			layout.setTag("tag_popup_window_menu");
			PopupWindow popupWindo = new PopupWindow(this);
			popupWindo.setFocusable(true);
			popupWindo.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindo.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindo.setContentView(layout);

			int[] location = new int[2];
			screen.getLocationInWindow(location);
			showPopup(popupWindo, Gravity.TOP | Gravity.RIGHT, 0, location[1]);
		}
	}

	/**
	 * The height is the smaller of 360 dp and the screen height minus 8 dp. At density 2 with a
	 * 600 px screen that is min(720, 584) = 584 px. The popup opens beside the tool panel when the
	 * panel is visible, and centred otherwise.
	 */
	private void showColorPopup() {
		if (!"tag_popup_window_color".equals(getPopupTag())) {
			ColorPanel layout = new ColorPanel(this, null);
			layout.setTag("tag_popup_window_color");
			layout.setColor(toolManager.getColor());
			layout.setSubColor(toolManager.getBackgroundColor());
			layout.setState(colorPickerState);
			layout.refresh();
			layout.setOnColorSelectedListener(new ToolColorListener(this));
			PopupWindow popupWindo = new PopupWindow(this);
			popupWindo.setFocusable(true);

			int maximumHeight = AppUtils.dpToPixelsRounded(360, this);
			maximumHeight = Math.min(maximumHeight, screen.getHeight() - AppUtils.dpToPixelsRounded(8, this));
			popupWindo.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, maximumHeight);
			popupWindo.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindo.setHeight(maximumHeight);

			popupWindo.setContentView(layout);

			if (toolPanel.getVisibility() == View.VISIBLE) {
				int[] location = new int[2];
				toolPanel.getLocationInWindow(location);
				showPopup(popupWindo, Gravity.NO_GRAVITY, toolPanel.getRight(), location[1]);
			} else {
				showPopup(popupWindo, Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * The tool panel is made visible first because the popup takes the panel's height and opens at
	 * its right edge. The name label carries the page name as its tag, and a long press opens the
	 * rename flow that ends in "edit_tool_name".
	 */
	final void showToolPopup() {
		if (!"tag_popup_window_tool".equals(getPopupTag())) {
			if (toolPanel.getVisibility() != View.VISIBLE) {
				toolPanel.setVisibility(View.VISIBLE);
			}
			View layout = View.inflate(this,
					R.layout.activity_popup_tool_settings, null);
			layout.setTag("tag_popup_window_tool");
			PopupWindow popupWindo = new PopupWindow(this);
			popupWindo.setFocusable(true);
			popupWindo.setContentView(layout);

			ViewGroup v = (ViewGroup)layout.findViewById(R.id.activty_popup_tool_settings_root);
			v.removeAllViews();
			toolManager.buildPanel((LinearLayout) v);

			TextView toolName = (TextView) layout.findViewById(R.id.activty_popup_tool_settings_name);
			toolName.setFocusable(true);
			toolName.setLongClickable(true);
			toolName.setOnLongClickListener(new ToolNameEditListener(this, toolName));
			toolName.setText(toolPanel.getToolName(toolManager.pageName));
			toolName.setTag(toolManager.pageName);
			popupWindo.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, toolPanel.getHeight());
			popupWindo.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindo.setHeight(toolPanel.getHeight());

			int[] location = new int[2];
			toolPanel.getLocationInWindow(location);
			showPopup(popupWindo, Gravity.NO_GRAVITY, toolPanel.getRight(), location[1]);
		}
	}

	private void undo() {
		// The tool is finished and the pending edit rolled back before undo, so an unfinished
		// stroke does not count as a history step.
		toolManager.finishTool();
		if (hasProject()) {
			getProject().rollbackEdit();
			if (!getProject().undo()) {
				Toast.makeText(
						getApplicationContext(),
						R.string.mes_undo_missing,
						Toast.LENGTH_SHORT).show();
			}
		}
		screen.refreshBitmap();
	}

	private void redo() {
		// Same order as undo; a toast reports when there is nothing to redo.
		toolManager.finishTool();
		if (hasProject()) {
			getProject().rollbackEdit();
			if (!getProject().redo()) {
				Toast.makeText(
						getApplicationContext(),
						R.string.mes_redo_missing,
						Toast.LENGTH_SHORT).show();
			}
		}
		screen.refreshBitmap();
	}

	/**
	 * Swaps the two colours through the ToolController setters, then repaints the colour button.
	 */
	private void swapColors() {
		finishTool(true);

		int m = toolManager.color;
		int s = toolManager.backgroundColor;
		toolManager.setColor(s);
		toolManager.setBackgroundColor(m);

		colorButton.setColors(toolManager.color, toolManager.backgroundColor);
	}

	private void flipScreen() {
		finishTool(true);
		screen.toggleMirror();
	}

	/**
	 * With a project open, the user is asked to close it first. The positive answer under
	 * "close_before_create_new" closes it and shows this same create list.
	 */
	private void showNewProjectDialog() {
		finishTool(true);

		if (!hasProject()) {
			DialogBuilder builder = new DialogBuilder();

			String[] names = getResources().getStringArray(
					R.array.array_project_create);

			builder.setTitle(getString(R.string.action_new));
			builder.setItems(names);

			builder.create().show(getFragmentManager(), "tag_s_create_project_new_or_import");
		} else {
			FragmentManager fm = getFragmentManager();

			DialogBuilder builder = new DialogBuilder();

			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setMessage(
					getString(R.string.query_close_project_before_new));
			builder.setPositiveButton(android.R.string.yes);
			builder.setNegativeButton(android.R.string.cancel);

			builder.create().show(fm, "close_before_create_new");
		}
	}

	/**
	 * The chooser is filtered to "rpp" files and cannot be cancelled by touching outside it; the
	 * chosen path returns as "pick_project" in onPathChosen.
	 */
	private void showOpenProjectDialog() {
		finishTool(true);

		if (!hasProject()) {
			FileChooserDialog fileChooserDialog = new FileChooserDialog();
			Bundle args = new Bundle();
			args.putString("rootDirectory", "/");
			args.putString("initialDirectory", getGlobals().getLastDirectory());
			args.putString("previous", "..");
			args.putString("mask", "rpp");
			args.putString("TITLE", getString(R.string.action_load));
			fileChooserDialog.setArguments(args);
			fileChooserDialog.setCancelable(false);
			fileChooserDialog.show(getFragmentManager(), "pick_project");
		} else {
			FragmentManager fm = getFragmentManager();

			DialogBuilder builder = new DialogBuilder();

			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setMessage(
					getString(R.string.query_close_project_bewfore_open));
			builder.setPositiveButton(android.R.string.yes);
			builder.setNegativeButton(android.R.string.cancel);

			builder.create().show(fm, "close_before_create_load");
		}
	}

	/**
	 * The chooser proposes a yyyyMMdd_HHmmss timestamp as the file name. The result returns as
	 * "drop_project" in onPathChosen, which ensures the .rpp extension and asks before
	 * overwriting.
	 */
	private void showSaveProjectDialog() {
		finishTool(true);

		if (hasProject()) {
			final Date date = new Date();
			final String defaultName = (new SimpleDateFormat(
					"yyyyMMdd_HHmmss", Locale.US)).format(date);

			FileChooserDialog fileChooserDialog = new FileChooserDialog();
			Bundle args = new Bundle();
			args.putString("rootDirectory", "/");
			args.putString("initialDirectory", getGlobals().getLastDirectory());
			args.putString("previous", "..");
			args.putString("file", defaultName);
			args.putString("mask", "rpp");
			args.putString("TITLE", getString(R.string.action_save));
			args.putBoolean("enable_filter", true);
			fileChooserDialog.setArguments(args);
			fileChooserDialog.setCancelable(false);
			fileChooserDialog.show(getFragmentManager(), "drop_project");
		}
	}

	/**
	 * Opens the export settings dialog, pre-filled with a yyyyMMdd_HHmmss timestamp as the name.
	 */
	private void showExportDialog() {
		finishTool(true);

		if (hasProject()) {
			final Date date = new Date();
			final String defaultName = (new SimpleDateFormat(
					"yyyyMMdd_HHmmss", Locale.US)).format(date);

			FragmentManager fm = getFragmentManager();
			ExportSettingsDialog.newInstance(defaultName, 0, false, false)
				.show(fm, "set_export_settings");
		}
	}

	/**
	 * CanvasTool callback: setZoom clamps the requested scale and returns the one applied; with no
	 * project the scale is 1.
	 */
	@Override
	public float clampScale(float scale, int width, int height) {
		float newScale;
		if (hasProject()) {
			newScale = getProject().setZoom(scale, width, height);
		} else {
			newScale = 1;
		}
		return newScale;
	}

	@Override
	public int clampOffsetY(int offsetY, int viewWidth, int viewHeight) {
		int top;
		if (hasProject()) {
			top = getProject().setOffsetY(offsetY, viewWidth, viewHeight);
		} else {
			top = 0;
		}
		return top;
	}

	/**
	 * Color.rgb forces full opacity, so 0x80FF0000 becomes 0xFFFF0000; the tool colour never
	 * carries alpha.
	 */
	@Override
	public void setColor(int color) {
		toolManager.setColor(
				Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
		colorButton.setColors(toolManager.color, toolManager.backgroundColor);
		screen.invalidate();
	}

	/**
	 * The current project is closed before the size is checked. Without the unlimited preference,
	 * sides are clamped to 1..2048, so 3000 x -5 becomes 2048 x 1. With it, only negative sides
	 * are raised to 1. A zero side is passed through unchanged. If the Project constructor throws,
	 * no project is registered.
	 */
	public void createProject(int width, int height) {
		closeProject();

		final int maxWorksize = getMaxSize();
		if (disableWorksizeLimit) {
			if (width < 0) {
				width = 1;
			}
			if (height < 0) {
				height = 1;
			}
		} else {
			height = (height < 0) ? 1 : (height > maxWorksize) ? maxWorksize : height;
			width = (width < 0) ? 1 : (width > maxWorksize) ? maxWorksize : width;
		}

		try {
			Project project = new Project(width, height, 1);

			((Globals) getApplication()).setCurrentProject(project);

			refreshProjectView(true);

			Toast.makeText(
					getApplicationContext(),
					project.width + " * " + project.height,
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Screen callback to render the project into the view's bitmap; nothing is drawn without a
	 * project.
	 */
	@Override
	public void loadBitmap(Bitmap bitmap, int width, int height) {
		if (hasProject()) {
			getProject().drawOnto(bitmap, width, height);
		}
	}

	@Override
	public void drawTo(Canvas canvas, Matrix matrix, Paint paint) {
		if (hasProject()) {
			toolManager.drawTool(canvas, matrix, paint);
		}
	}

	/**
	 * Screen callbacks for path drawing and touches go straight to the ToolController, with no
	 * project check here.
	 */
	@Override
	public void drawPath(Path path, int mode, int strength, Bitmap bitmap, int viewWidth, int viewHeight) {
		toolManager.applyPath(path, mode, strength, bitmap, viewWidth, viewHeight);
	}

	@Override
	public void onTouch(MotionEvent event, Bitmap bitmap, int viewWidth, int viewHeight) {
		toolManager.handleTouch(event, bitmap, viewWidth, viewHeight);
	}

	/**
	 * A null result counts as a failure.
	 */
	public void showSaveResult(Boolean success) {
		if (success != null && success.booleanValue()) {
			Toast.makeText(
					getApplicationContext(),
					R.string.mes_save_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					getApplicationContext(),
					R.string.mes_save_missing,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Mode 1 writes OpenRaster (.ora) and any other mode writes PNG, both into the pictures
	 * directory. The extension is appended unless the text after the last dot is exactly it: "a.b"
	 * becomes "a.b.png", and so does "a.PNG" become "a.PNG.png". An existing file triggers an
	 * overwrite question that carries the path in its arguments.
	 */
	public void exportFile(String fileName, int mode) {
		int extensionIndex;
		String filePath;
		if (fileName == null || fileName.isEmpty()) {
			showSaveResult(false);
			return;
		} else {
			switch (mode) {
				case 1: // OpenRaster
					extensionIndex = fileName.lastIndexOf(".");
					if (extensionIndex == -1) {
						fileName += ".ora";
					} else if (!fileName.substring(extensionIndex).equals(".ora")) {
						fileName += ".ora";
					}

					filePath = AppUtils.getPicturesDirectory() + "/" + fileName;
					if (new File(filePath).exists()) {
						Bundle dialogArgs = new Bundle();
						dialogArgs.putString("output_file_path", filePath);

						FragmentManager fm = getFragmentManager();

						DialogBuilder builder = new DialogBuilder();

						builder.setTitle(android.R.string.dialog_alert_title);
						builder.setMessage(
								getString(R.string.query_overwrite_file, fileName));
						builder.setPositiveButton(android.R.string.yes);
						builder.setNegativeButton(android.R.string.cancel);

						builder.setArguments(dialogArgs);

						builder.create().show(fm, "overwrite_export_ora");
					} else {
						ArchiveExportDialog.newInstance(filePath, false)
								.show(getFragmentManager(), "_exporting_openraster_dialog_");
					}
					break;
				default: // PNG
					extensionIndex = fileName.lastIndexOf(".");
					if (extensionIndex == -1) {
						fileName += ".png";
					} else if (!fileName.substring(extensionIndex).equals(".png")) {
						fileName += ".png";
					}

					filePath = AppUtils.getPicturesDirectory() + "/" + fileName;
					if (new File(filePath).exists()) {
						Bundle dialogArgs = new Bundle();
						dialogArgs.putString("output_file_path", filePath);

						FragmentManager fm = getFragmentManager();

						DialogBuilder builder = new DialogBuilder();

						builder.setTitle(android.R.string.dialog_alert_title);
						builder.setMessage(
								getString(R.string.query_overwrite_file, fileName));
						builder.setPositiveButton(android.R.string.yes);
						builder.setNegativeButton(android.R.string.cancel);

						builder.setArguments(dialogArgs);

						builder.create().show(fm, "overwrite_export");
					} else {
						ImageExportDialog.newInstance(filePath, false)
								.show(getFragmentManager(), "_exporting_dialog_");
					}
					break;
			}
		}
	}

	/**
	 * Shows the cancel toast whatever the tag.
	 */
	@Override
	public void onDialogAction(String tag, Bundle extras) {
		Toast.makeText(getApplicationContext(),
				android.R.string.cancel, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Routes dialog results by tag. `which` is the list index for item dialogs and a
	 * DialogInterface.BUTTON_* constant for button dialogs, so button branches also test it.
	 */
	@Override
	public void onDialogItemAction(String tag, Bundle extras, int which,
			boolean isChecked) {
		if ("list_layer_add".equals(tag)) {
			if (hasProject()) {
				switch (which) {
					// The new layer is named after the count before adding, so a project with 3
					// layers gets "Layer3".
					case 0: // Add
						if (canAddLayer(getProject().getLayerCount())
						 && getProject().addLayer("Layer" + getProject().getLayerCount())) {
							refreshLayerList();
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to add layer.", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1: // Duplicate
						if (canAddLayer(getProject().getLayerCount())
						 && getProject().duplicateLayer(-1, "Copy of ")) {
							refreshLayerList();
							screen.refreshBitmap();
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to copy layer.", Toast.LENGTH_SHORT).show();
						}
						break;
					case 2: // Merge
						if (canAddLayer(getProject().getLayerCount())
						 && getProject().addMergedLayer("Merged layer")) {
							refreshLayerList();
							screen.refreshBitmap();
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to merge layer.", Toast.LENGTH_SHORT).show();
						}
						break;
					case 3: // Merge
						if (canAddLayer(getProject().getLayerCount())
						 && getProject().addFlattenedLayer("Merged layer")) {
							refreshLayerList();
							screen.refreshBitmap();
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to merge layer.", Toast.LENGTH_SHORT).show();
						}
						break;
					// Both imports only start the picker here. The layer is created in
					// onActivityResult under requests 3 and 4, which recheck the limit.
					case 4: // Import
						if (canAddLayer(getProject().getLayerCount())) {
							startImagePicker(3);
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to import layer.", Toast.LENGTH_SHORT).show();
						}
						break;
					case 5: // Import
						if (canAddLayer(getProject().getLayerCount())) {
							startImagePicker(4);
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to import layer.", Toast.LENGTH_SHORT).show();
						}
						break;
					default: // Others
						break;
				}
			}
		} else if ("layer_settings".equals(tag)) {
			if (hasProject()) {
				switch (which) {
					case 0: // Rename
						FragmentManager fm = getFragmentManager();
						TextInputDialog.newInstance(
								getString(R.string.action_settings),
								getProject().getLayerName(-1),
								getProject().getCurrentIndex(),
								null,
								true, null)
								.show(fm, "edit_layer_name");
						break;
					case 1: // Clear
						fillLayer(Color.TRANSPARENT);
						break;
					default: // Others
						break;
				}
			}
		} else if ("list_layer_move".equals(tag)) {
			if (hasProject()) {
				switch (which) {
					// Items 0 to 3 map to moveLayer offsets 2, 1, -1 and -2.
					case 0:
						getProject().moveLayer(2);
						refreshLayerList();
						screen.refreshBitmap();
						break;
					case 1:
						getProject().moveLayer(1);
						refreshLayerList();
						screen.refreshBitmap();
						break;
					case 2:
						getProject().moveLayer(-1);
						refreshLayerList();
						screen.refreshBitmap();
						break;
					case 3:
						getProject().moveLayer(-2);
						refreshLayerList();
						screen.refreshBitmap();
						break;
					default:
						break;
				}
			}
		} else if ("delete_layer".equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
			if (hasProject()) {
				// Removing a layer changes the current layer, so the blend and alpha controls are
				// re-synced.
				getProject().removeCurrentLayer();
				refreshLayerList();
				if (blendModeSpinner != null) {
					blendModeSpinner.setSelection(getProject().getCurrentBlendMode());
				}
				if (alphaSeekBar != null) {
					alphaSeekBar.setProgress(getProject().getCurrentAlpha());
				}
				screen.refreshBitmap();
			}
		} else if ("finish_this_activity".equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
			finish();
		} else if ("close_before_create_new".equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
			closeProject();
			DialogBuilder builder = new DialogBuilder();
			String[] names = getResources().getStringArray(
					R.array.array_project_create);
			builder.setTitle(getString(R.string.action_new));
			builder.setItems(names);

			builder.create().show(getFragmentManager(), "tag_s_create_project_new_or_import");
		} else if ("close_before_create_load".equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
			closeProject();
			FileChooserDialog fileChooserDialog = new FileChooserDialog();
			Bundle args = new Bundle();
			args.putString("rootDirectory", "/");
			args.putString("initialDirectory", getGlobals().getLastDirectory());
			args.putString("previous", "..");
			args.putString("mask", "rpp");
			args.putString("TITLE", getString(R.string.action_load));
			fileChooserDialog.setArguments(args);
			fileChooserDialog.setCancelable(false);
			fileChooserDialog.show(getFragmentManager(), "pick_project");
		} else if ("resume_tmp".equals(tag)) {
			// Both reload choices close the current project first; the positive button loads with
			// a null path and the neutral one loads from the auto-save directory.
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					closeProject();
					ProjectLoadDialog.newInstance(null, false)
							.show(getFragmentManager(), "_resume_dialog_");
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					closeProject();
					ProjectLoadDialog.newInstance(((Globals) getApplication()).getAutoSaveDirectory(), false)
							.show(getFragmentManager(), "_resume_dialog_");
					break;
				default:
					break;
			}
		} else if ("delete_history".equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
			if (hasProject()) {
				getProject().clearHistory();
			}
		} else if ("overwrite_export".equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
			ImageExportDialog.newInstance(extras.getString("output_file_path"), true)
							.show(getFragmentManager(), "_exporting_dialog_");
		} else if ("overwrite_export_ora".equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
			ArchiveExportDialog.newInstance(extras.getString("output_file_path"), true)
				.show(getFragmentManager(), "_exporting_openraster_dialog_");
		} else if ("overwrite_save".equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
			SaveProgressDialog.newInstance(true, extras.getString("output_file_path"), true)
				.show(getFragmentManager(), "_saveing_dialog_");
		} else if ("tag_s_create_project_new_or_import".equals(tag)) {
			switch (which) {
				case 0:
					FragmentManager fm = getFragmentManager();
					new SketchCreatorDialog().show(fm, "project_creator");
					break;
				case 1:
					startImagePicker(1);
					break;
				default:
					break;
			}
		} else if ("tag_s_select_paste_source".equals(tag)) {
			switch (which) {
				case 0:
					startImagePicker(2);
					break;
				case 1:
					// Reads back the clipboard file that copyOrCutSelection wrote; it is decoded
					// mutable so the image tool can use it.
					File file = new File(getApplicationContext().getCacheDir(), "cache.png");
					if (file.exists() && file.isFile() && file.canRead()) {
						Bitmap bitmap;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inMutable = true;
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
						if (bitmap != null) {
							final float x, y, k;
							final Project project = getProject();
							if (project != null) {
								// The paste lands at the canvas point under the view centre. k
								// shrinks it to fit but never enlarges it: with an 800x600 view,
								// scale 1 and a 1600x600 image, rw = 0.5 and rh = 1, so k = 0.5.
								x = project.toCanvasX(0.5f * screen.getScaledCanvasWidth());
								y = project.toCanvasY(0.5f * screen.getScaledCanvasHeight());
								final float rw = screen.getScaledCanvasWidth() / (project.getScale() * bitmap.getWidth());
								final float rh = screen.getScaledCanvasHeight() / (project.getScale() * bitmap.getHeight());
								k = Math.min(1, Math.min(rw, rh));
							} else {
								x = 0f;
								y = 0f;
								k = 1f;
							}

							screen.setImageTool(bitmap, (int)x, (int)y, k);
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to load image.", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Clipboard is empty.", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		} else if ("list_tool_add".equals(tag)) {
			toolPanel.addToolByType(which);
		} else if ("list_select_curve_tool".equals(tag)) {
			screen.setToolType(which);
		}
	}

	/**
	 * The chosen path is stored as the last directory before any branch runs. Loading closes the
	 * current project first and requests a collection, so the old layers can be reclaimed before
	 * the new file is read.
	 */
	public void onPathChosen(String tag, String path) {
		getGlobals().setLastDirectory(path);

		if ("pick_project".equals(tag)) {
			closeProject();
			System.gc();
			ProjectLoadDialog.newInstance(path, true)
					.show(getFragmentManager(), "_loading_dialog_");
		} else if ("drop_project".equals(tag)) {
			int extensionIndex;
			// An empty path, or one ending in "/", names no file and counts as a failed save;
			// otherwise ".rpp" is appended unless the path already ends in exactly that.
			if (path == null || path.isEmpty() || path.endsWith("/")) {
				showSaveResult(false);
			} else {
				extensionIndex = path.lastIndexOf(".");
				if (extensionIndex == -1) {
					path += ".rpp";
				} else if (!path.substring(extensionIndex).equals(".rpp")) {
					path += ".rpp";
				}

				File makeSureFilename = new File(path);
				if (makeSureFilename.exists()) {
					Bundle dialogArgs = new Bundle();
					dialogArgs.putString("output_file_path", path);

					FragmentManager fm = getFragmentManager();

					DialogBuilder builder = new DialogBuilder();

					builder.setTitle(android.R.string.dialog_alert_title);
					builder.setMessage(
							getString(R.string.query_overwrite_file, makeSureFilename.getName()));
					builder.setPositiveButton(android.R.string.yes);
					builder.setNegativeButton(android.R.string.cancel);

					builder.setArguments(dialogArgs);

					builder.create().show(fm, "overwrite_save");
				} else {
					SaveProgressDialog.newInstance(true, path, false)
						.show(getFragmentManager(), "_saveing_dialog_");
				}
			}
		}
	}

	/**
	 * Layer renames use the layer index fixed when the dialog opened. A null text is ignored and
	 * an empty one becomes "Layer". Tool renames pass extras to renameTool as the tool id and show
	 * the name it returns in the open tool popup.
	 */
	public void onTextEntered(String tag, String text, int layerIndex, String extras) {
		if ("edit_layer_name".equals(tag)) {
			if (hasProject()) {
				if (text != null) {
					String newName = (text == null || text.isEmpty()) ? "Layer" : text;
					getProject().setLayerName(newName, layerIndex);
					refreshLayerList();
				}
			}
		} else if ("edit_tool_name".equals(tag)) {
			String name = toolPanel.renameTool(extras, text);
			TextView textView = getToolNameView();
			if (textView != null) {
				textView.setText(name);
			}
		} else if ("edit_text_tool_string".equals(tag)) {
			// The tool popup's layout is null when no tool popup is open, and buildSubPanel
			// receives it as is.
			toolManager.buildSubPanel(text, getToolSettingsLayout());
		}
	}

	/**
	 * CanvasTool getters: without a project, offsets are 0 and the scale is 1.
	 */
	@Override
	public int getOffsetX() {
		int value;
		if (hasProject()) {
			value = getProject().getOffsetX();
		} else {
			value = 0;
		}
		return value;
	}

	@Override
	public int getOffsetY() {
		int value;
		if (hasProject()) {
			value = getProject().getOffsetY();
		} else {
			value = 0;
		}
		return value;
	}

	@Override
	public int getColor() {
		return toolManager.getColor();
	}

	@Override
	public float getScale() {
		float value;
		if (hasProject()) {
			value = getProject().getScale();
		} else {
			value = 1;
		}
		return value;
	}

	@Override
	public int clampOffsetX(int offsetX, int viewWidth, int viewHeight) {
		int left;
		if (hasProject()) {
			left = getProject().setOffsetX(offsetX, viewWidth, viewHeight);
		} else {
			left = 0;
		}
		return left;
	}

	/**
	 * Project.getScreenRect fills rect for the given view size and returns whether it is visible;
	 * with no project this is false.
	 */
	@Override
	public boolean isVisible(Rect rect, int viewWidth, int viewHeight) {
		boolean visible;
		if (hasProject()) {
			visible = getProject().getScreenRect(rect, viewWidth, viewHeight);
		} else {
			visible = false;
		}
		return visible;
	}

	/**
	 * Runs the filter as an edit of the current layer, then redraws.
	 */
	@Override
	public void setFilter(PixelFilter filter) {
		if (hasProject()) {
			getProject().editLayer(filter);
			screen.refreshBitmap();
		}
	}

	/**
	 * Redraws when a pending edit was rolled back or when refresh is true. The tool is finished
	 * after the rollback.
	 */
	@Override
	public void setLocked(boolean refresh) {
		if (hasProject()) {
			if (getProject().rollbackEdit() || refresh) {
				screen.refreshBitmap();
			}
			toolManager.finishTool();
		}
	}

	/**
	 * The old project is closed only when loading succeeded, so a failed load keeps the current
	 * picture.
	 */
	public void onProjectLoaded(boolean isSuccess, Project project) {
		if (isSuccess) {
			closeProject();
			((Globals) getApplication()).setCurrentProject(project);
			refreshProjectView(true);
			Toast.makeText(
					getApplicationContext(),
					R.string.mes_load_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					getApplicationContext(),
					R.string.mes_load_missing,
					Toast.LENGTH_SHORT).show();
		}
	}

	public boolean hasProject() {
		return getGlobals().hasProject();
	}

	/**
	 * Hands the image to the tool's settings panel when the tool popup is open, and null
	 * otherwise.
	 */
	public boolean setToolImage(int index, String path, Bitmap bitmap) {
		return toolManager.applyImage(index, path, bitmap, getToolSettingsLayout());
	}

	public Project getProject() {
		return ((Globals) getApplication()).getCurrentProject();
	}

	/**
	 * Request codes: 1 new project from an image, 2 paste, 3 and 4 import as a layer, 5 tool image
	 * (6 is the settings screen). The pending edit is dropped before leaving the activity.
	 */
	public void startImagePicker(int key) {
		toolManager.finishTool();

		if (hasProject()) {
			getProject().rollbackEdit();
		}

		try {
			startActivityForResult(new Intent("android.intent.action.PICK",
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), key);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "Activity not found.", Toast.LENGTH_SHORT).show();
		}
	}

	public Screen getScreen() {
		return screen;
	}

	/**
	 * Clears the field even when the popup was already hidden, so getToolNameView and
	 * getToolSettingsLayout stop finding it.
	 */
	public void dismissPopup() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
		popupWindow = null;
	}

	/**
	 * Sets the shared modifier flags for each event, including the modifier key's own events. The
	 * screen reads Shift as touch lock, Ctrl as scroll mode and Alt as scale mode.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();

		shiftPressed = event.isShiftPressed();
		ctrlPressed = event.isCtrlPressed();
		altPressed = event.isAltPressed();

		screen.touchLocked = shiftPressed;
		screen.scrolling = ctrlPressed;
		screen.scaling = altPressed;

		switch (keyCode) {
			// Back is consumed on both down and up, and the quit question appears on release; its
			// positive answer under "finish_this_activity" finishes the activity.
			case KeyEvent.KEYCODE_BACK:
				switch (action) {
					case KeyEvent.ACTION_UP:
						finishTool(true);
						DialogBuilder builder = new DialogBuilder();
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(getString(android.R.string.dialog_alert_title));
						builder.setMessage(getString(R.string.query_finish));
						builder.setCancelable(true);
						builder.setPositiveButton(getString(android.R.string.yes));
						builder.create().show(getFragmentManager(), "finish_this_activity");
						break;
					default:
						break;
				}
				return true;
			// When the preference is on, volume keys redo (up) and undo (down) on key down. Both
			// down and up are consumed, so the system volume does not change.
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (volumeKeyUndo) {
					switch (action) {
						case KeyEvent.ACTION_DOWN:
							redo();
						default:
							break;
					}
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (volumeKeyUndo) {
					switch (action) {
						case KeyEvent.ACTION_DOWN:
							undo();
						default:
							break;
					}
					return true;
				}
				break;
			default:
				break;
		}

		// System keys go to the framework. Bound keys are consumed on down and up but act only on
		// down, so each press fires once plus any allowed repeats.
		if (event.isSystem()) {
			// SYSTEM or VIRTUAL KEY
			return super.dispatchKeyEvent(event);
		} else if (isBoundKey(keyCode)) {
			switch (action) {
				case KeyEvent.ACTION_DOWN:
					handleShortcutKey(keyCode, event);
					break;
				default:
					break;
			}
			return true;
		} else {
			// NO BINDING KEY
			return super.dispatchKeyEvent(event);
		}
	}

	public void refreshLayerList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void showCancelToast() {
		Toast.makeText(getApplicationContext(),
				android.R.string.cancel, Toast.LENGTH_SHORT).show();
	}

	public void redrawScreen() {
		screen.refreshBitmap();
	}

	/**
	 * Picked images are resolved to a file path through the MediaStore DATA column before the
	 * request code is examined.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Back from the settings (request 6; 1-5 are image picks): Screen reads its preferences
		// only when it is created.
		if (requestCode == 6) {
			recreate();
			return;
		}

		if (resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);

			// A picked item with no file path is reported as an image that failed to load.
			String picturePath = null;
			if (cursor != null) {
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
			if (picturePath == null) {
				Toast.makeText(getApplicationContext(),
						"Failed to load image.", Toast.LENGTH_SHORT).show();
				return;
			}

			switch (requestCode) {
				case 1: // PICK FOR NEW PROJECT
					{
						closeProject();
						// The image is loaded under the same size cap as createProject uses.
						Project project = Project.createFromImage(picturePath, getMaxSize());
						if (project != null) {
							((Globals) getApplication()).setCurrentProject(project);
							refreshProjectView(true);
							Toast.makeText(getApplicationContext(),
									picturePath, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to load image.", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 2: // PICK FOR PASTE
					{
						// The picked image is decoded under the size cap and copied to a mutable
						// ARGB_8888 bitmap, and the decoded original is recycled. Placement
						// follows the same centre-and-fit rule as the clipboard paste.
						Bitmap ready = null;
						try {
							final int maxWorksize = getMaxSize();
							Bitmap sprite = AppUtils.decodeSampledFile(picturePath, maxWorksize);
							if (sprite != null) {
								ready = sprite.copy(Bitmap.Config.ARGB_8888, true);
								sprite.recycle();
							}
						} catch (OutOfMemoryError e) {
							// reported below as a failed load
						}
						if (ready != null) {
							final float x, y, k;
							final Project project = getProject();
							if (project != null) {
								x = project.toCanvasX(0.5f * screen.getScaledCanvasWidth());
								y = project.toCanvasY(0.5f * screen.getScaledCanvasHeight());
								final float rw = screen.getScaledCanvasWidth() / (project.getScale() * ready.getWidth());
								final float rh = screen.getScaledCanvasHeight() / (project.getScale() * ready.getHeight());
								k = Math.min(1, Math.min(rw, rh));
							} else {
								x = 0f;
								y = 0f;
								k = 1f;
							}

							screen.setImageTool(ready, (int)x, (int)y, k);
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to load image.", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 3: // PICK FOR INSERT
					{
						Project project = getProject();
						boolean success;
						if (project != null) {
							// The && short-circuits, so importLayer is not called once the layer
							// cap is reached; the second argument is 0 here and 1 for request 4.
							success = canAddLayer(project.getLayerCount()) && project.importLayer(picturePath, 0);
						} else {
							success = false;
						}
						if (success) {
							refreshLayerList();
							screen.refreshBitmap();
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to import layer.", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 4: // PICK FOR INSERT
					{
						Project project = getProject();
						boolean success;
						if (project != null) {
							success = canAddLayer(project.getLayerCount()) && project.importLayer(picturePath, 1);
						} else {
							success = false;
						}
						if (success) {
							refreshLayerList();
							screen.refreshBitmap();
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to import layer.", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 5: // PICK FOR TOOL RESOURCE
					try {
						// Tool images are decoded at most 512 pixels and handed over as mutable
						// ARGB_8888 copies.
						Bitmap sprite = AppUtils.decodeSampledFile(picturePath, 512);
						if (sprite != null) {
							toolManager.applyImage(4, picturePath,
									sprite.copy(Bitmap.Config.ARGB_8888, true), getToolSettingsLayout());
						} else {
							Toast.makeText(getApplicationContext(),
									"Failed to load image.", Toast.LENGTH_SHORT).show();
						}
					} catch (OutOfMemoryError e) {
						Toast.makeText(getApplicationContext(),
								"Out-of-memory error.", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Goes fullscreen, adds a banner ad to layout_ad, binds the views and their listeners, and
	 * selects the first stored tool. A non-null saved state marks the activity as started, so
	 * onPostResume skips the default project and onRestoreInstanceState can replace the tool.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);

		FrameLayout layout = (FrameLayout) findViewById(R.id.layout_ad);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		screen = (Screen) findViewById(R.id.screen1);
		screen.setListener(this);

		colorButton = (CustomColorButton) findViewById(R.id.top_sub_bar_color);

		layerPanel = findViewById(R.id.activity_content_layer_panel);
		blendModeSpinner = (Spinner) findViewById(R.id.layerpanel_blendmode);
		if (hasProject()) {
			blendModeSpinner.setSelection(getProject().getCurrentBlendMode());
		}
		blendModeSpinner.setOnItemSelectedListener(new LayerBlendModeListener(this));

		alphaSeekBar = (SeekBar) findViewById(R.id.layerpanel_alpha);
		if (hasProject()) {
			alphaSeekBar.setProgress(getProject().getCurrentAlpha());
		}
		alphaSeekBar.setOnSeekBarChangeListener(new LayerAlphaListener(this));

		adapter = new LayerListAdapter(this);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new LayerClickListener(this));

		toolPanel = (CustomToolSelectorEditor) findViewById(R.id.customToolView1);
		toolPanel.setListener(new ToolSelectionListener(this));

		if (savedInstanceState != null) {
			started = true;
		}

		ToolRecord toolRecord = CustomToolSelectorEditor.getFirstTool(getApplicationContext());
		toolManager.selectTool(
				toolRecord.key, toolRecord.name, toolRecord.toolType, toolRecord.params);

		colorButton = (CustomColorButton) findViewById(R.id.top_sub_bar_color);
	}

	/**
	 * Unhooks listeners from the views and the adapter so they hold no callbacks into this
	 * activity after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		adView.destroy();

		dismissPopup();
		flushProject();

		listView.setOnItemClickListener(null);
		listView.setAdapter(null);
		blendModeSpinner.setOnItemSelectedListener(null);
		alphaSeekBar.setOnSeekBarChangeListener(null);
		screen.setListener(null);
		toolPanel.setOnTouchListener(null);
		toolPanel.setListener(null);

		adapter = null;

		super.onDestroy();
	}

	/**
	 * Moving and deleting are offered only when more than one layer exists; deletion asks first
	 * and is carried out under "delete_layer".
	 */
	public void onLayerPanelItemSelected(View view) {
		if (hasProject()) {
			finishTool(true);

			Resources resource = getResources();
			FragmentManager fm = getFragmentManager();

			switch (view.getId()) {
				case R.id.layerpanel_settings:
					DialogBuilder builder = new DialogBuilder();

					String[] names = resource.getStringArray(
							R.array.array_layer_settings);

					builder.setTitle(getString(R.string.action_settings));
					builder.setItems(names);

					builder.create().show(fm, "layer_settings");
					break;
				case R.id.layerpanel_add:
					showAddLayerDialog();
					break;
				case R.id.layerpanel_move:
					if (getProject().getLayerCount() > 1) {
						DialogBuilder b = new DialogBuilder();
						String[] n = resource.getStringArray(
								R.array.array_layer_move);
						b.setTitle(getString(R.string.action_move));
						b.setItems(n);
						b.create().show(fm, "list_layer_move");
					}
					break;
				case R.id.layerpanel_delete:
					if (getProject().getLayerCount() > 1) {
						DialogBuilder b = new DialogBuilder();
						b.setIcon(android.R.drawable.ic_dialog_alert);
						b.setTitle(getString(android.R.string.dialog_alert_title));
						b.setMessage(getString(R.string.query_delete_layer, getProject().getLayerName(-1)));
						b.setCancelable(true);
						b.setPositiveButton(getString(android.R.string.yes));
						b.setNegativeButton(getString(android.R.string.no));
						b.create().show(fm, "delete_layer");
					}
					break;
			}
		}
	}

	/**
	 * Pauses the ad, finishes the tool, flushes the project and frees the screen bitmap. It then
	 * commits the ten registers synchronously and saves the current tool page. enableSave pairs
	 * with the disableSave call in onResume.
	 */
	@Override
	protected void onPause() {
		adView.pause();

		toolManager.finishTool();
		flushProject();
		screen.releaseBitmap();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		SharedPreferences.Editor editor = prefs.edit();

			editor.putString("prefs_tool_reg_0", toolRegisters[0]);
			editor.putString("prefs_tool_reg_9", toolRegisters[9]);
			editor.putString("prefs_tool_reg_8", toolRegisters[8]);
			editor.putString("prefs_tool_reg_7", toolRegisters[7]);
			editor.putString("prefs_tool_reg_6", toolRegisters[6]);
			editor.putString("prefs_tool_reg_5", toolRegisters[5]);
			editor.putString("prefs_tool_reg_4", toolRegisters[4]);
			editor.putString("prefs_tool_reg_3", toolRegisters[3]);
			editor.putString("prefs_tool_reg_2", toolRegisters[2]);
			editor.putString("prefs_tool_reg_1", toolRegisters[1]);

		editor.commit();

		toolManager.saveCurrentPage(getApplicationContext());
		getGlobals().enableSave();

		super.onPause();
	}

	/**
	 * On a first start with no project, it creates one the size of the display minus 50 dp, with
	 * each side clamped to 240..1024. A 1080x1920 display at density 3 gives 1024 x 1024. The
	 * project is then centred in the display size times screen.inverseScale. When restarted
	 * without a project that was not closed on purpose, it offers to reload from the auto-save
	 * directory.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (!hasProject() && !started) {
			Globals g = (Globals) getApplication();
			if (g.getCurrentProject() == null) {
				Display display = getWindowManager().getDefaultDisplay();
				Point point = new Point();
				display.getSize(point);
				int w = point.x;
				int h = point.y - AppUtils.dpToPixelsRounded(50, this);

				w = w < 240 ? 240 : w > 1024 ? 1024 : w;
				h = h < 240 ? 240 : h > 1024 ? 1024 : h;

				try {
					Project project = new Project(w, h, 1);

					project.setZoom(screen.inverseScale, screen.getScaledCanvasWidth(), screen.getScaledCanvasHeight());

					int W = (int)(point.x * screen.inverseScale);
					int H = (int)((point.y - AppUtils.dpToPixelsRounded(50, this)) * screen.inverseScale);

					int scaledWidth = (int)(project.width * project.getScale());
					int scaledHeight = (int)(project.height * project.getScale());

					int left = (W - scaledWidth) / 2;
					int top = (H - scaledHeight) / 2;

					project.setOffsetX(left, W, H);
					project.setOffsetY(top, W, H);

					g.setCurrentProject(project);

					Toast.makeText(getApplicationContext(),
							project.width + " * " + project.height,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (!hasProject() && started && !getGlobals().projectClosed) {
			String filePath = getGlobals().getAutoSaveDirectory();
			if (filePath != null) {
				ProjectLoadDialog.newInstance(filePath, false)
					.show(getFragmentManager(), "auto_resume_dialog");
			}
		}

		if (hasProject()) {
			refreshProjectView(false);
		}

		started = true;
	}

	/**
	 * Restores the tool by its saved page name and the two colours, which default to black and
	 * white, as well as both panels' visibility.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Called at activity re-building.
			String uuid = savedInstanceState.getString("_current_tool_uuid_");
			ToolRecord record = CustomToolSelectorEditor.getTool(getApplicationContext(), uuid);
			toolManager.selectTool(
					record.key, record.name, record.toolType, record.params);

			toolManager.setColor(savedInstanceState.getInt("_current_tool_color_", Color.BLACK));
			toolManager.setBackgroundColor(savedInstanceState.getInt("_current_tool_sub_color_", Color.WHITE));

			colorButton.setColors(toolManager.color, toolManager.backgroundColor);

			toolPanel.setVisibility(savedInstanceState.getInt("_current_panel_state_tool_", View.VISIBLE));
			layerPanel.setVisibility(savedInstanceState.getInt("_current_panel_state_layer_", View.VISIBLE));

			// The project's zoom and offsets are in the scaled canvas's units, so after the canvas
			// display resolution changes the picture is fitted to the view once it is laid out.
			if (savedInstanceState.getFloat("_screen_display_scale_", screen.displayScale) != screen.displayScale) {
				screen.post(new Runnable() {
					@Override
					public void run() {
						zoomProject(-1);
					}
				});
			}
		}
	}

	/**
	 * Reloads the preference flags and tool registers written in onPause and recreates the screen
	 * bitmap that onPause released.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		adView.resume();

		getGlobals().disableSave();

		screen.updateBitmap();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		volumeKeyUndo = prefs.getBoolean("prefs_undo_redo_the_volume", false);
		disableWorksizeLimit = prefs.getBoolean("prefs_disable_worksize_limit", false);
		toolManager.setOverlayMode(prefs.getBoolean("prefs_show_tip_width", true));
		temporarySave = prefs.getBoolean("prefs_enable_temporary_save", false);

		toolRegisters[0] = prefs.getString("prefs_tool_reg_0", null);
		toolRegisters[9] = prefs.getString("prefs_tool_reg_9", null);
		toolRegisters[8] = prefs.getString("prefs_tool_reg_8", null);
		toolRegisters[7] = prefs.getString("prefs_tool_reg_7", null);
		toolRegisters[6] = prefs.getString("prefs_tool_reg_6", null);
		toolRegisters[5] = prefs.getString("prefs_tool_reg_5", null);
		toolRegisters[4] = prefs.getString("prefs_tool_reg_4", null);
		toolRegisters[3] = prefs.getString("prefs_tool_reg_3", null);
		toolRegisters[2] = prefs.getString("prefs_tool_reg_2", null);
		toolRegisters[1] = prefs.getString("prefs_tool_reg_1", null);

		colorButton.setColors(toolManager.color, toolManager.backgroundColor);
	}

	/**
	 * Each key written here is read back in onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putString("_current_tool_uuid_", toolManager.pageName);
			outState.putInt("_current_tool_color_", toolManager.getColor());
			outState.putInt("_current_tool_sub_color_", toolManager.getBackgroundColor());
			outState.putInt("_current_panel_state_tool_", toolPanel.getVisibility());
			outState.putInt("_current_panel_state_layer_", layerPanel.getVisibility());
			outState.putFloat("_screen_display_scale_", screen.displayScale);
		}
	}

	/**
	 * Every selection action finishes the tool and drops the pending edit before it changes the
	 * mask. The expand, shrink and blur actions report any Exception as out of memory.
	 */
	public void onSelectPanelItemSelected(View view) {
		toolManager.finishTool();

		Project project = getProject();

		if (project != null) {
			project.rollbackEdit();

			switch (view.getId()) {
				case R.id.button1:
					project.copyCurrentToMask();
					screen.refreshBitmap();
					break;
				case R.id.action_selection_expand:
					try {
						project.applyMask(true);
						screen.refreshBitmap();
					} catch (Exception e) {
						Toast.makeText(this, "Out-of-memory error.", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.action_selection_shrink:
					try {
						project.applyMask(false);
						screen.refreshBitmap();
					} catch (Exception e) {
						Toast.makeText(this, "Out-of-memory error.", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.action_selection_blur:
					try {
						project.blurMask();
						screen.refreshBitmap();
					} catch (Exception e) {
						Toast.makeText(this, "Out-of-memory error.", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.action_selection_copy:
					dismissPopup();
					copyOrCutSelection(false);
					break;
				case R.id.action_selection_cut:
					dismissPopup();
					copyOrCutSelection(true);
					break;
				case R.id.action_paste:
					dismissPopup();
					showPasteSourceDialog();
					break;
				case R.id.action_selection_inverse:
					project.xorMask();
					screen.refreshBitmap();
					break;
				case R.id.action_selection_deselect:
					dismissPopup();
					project.clearMask();
					screen.refreshBitmap();
					break;
			}
		}
	}

	/**
	 * Handles the sidebar buttons: the panel toggles match the Q and E keys, and the colour button
	 * opens the colour popup.
	 */
	public void onSidebarItemSelected(View view) {
		switch (view.getId()) {
			case R.id.action_close_tool_panel:
				if (toolPanel.getVisibility() == View.VISIBLE) {
					toolPanel.setVisibility(View.GONE);
				} else {
					toolPanel.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.action_view_layer:
				if (layerPanel.getVisibility() == View.VISIBLE) {
					layerPanel.setVisibility(View.GONE);
				} else {
					layerPanel.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.sidebar_toggle_menu:
				showSubMenu();
				break;
			case R.id.top_sub_bar_color:
				showColorPopup();
				break;
			case R.id.action_pick_color:
				screen.setColorPickerTool(toolManager.getColor());
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Tool preferences are cleared at each stop; onPause, which runs earlier, has already saved
	 * the current tool page.
	 */
	@Override
	protected void onStop() {
		CustomToolSelectorEditor.clearToolPreferences(getApplicationContext());
		super.onStop();
	}

	/**
	 * Closes any popup and finishes the tool before each sub-menu action. The filter entry opens a
	 * FilterView popup bound to the ToolController. Settings opens with request code 6, which
	 * makes onActivityResult recreate the activity.
	 */
	public void onSubMenuItemSelected(View view) {
		dismissPopup();
		finishTool(true);

		switch (view.getId()) {
			case R.id.action_new:
				showNewProjectDialog();
				break;
			case R.id.action_save:
				showSaveProjectDialog();
				break;
			case R.id.action_export:
				showExportDialog();
				break;
			case R.id.action_open:
				showOpenProjectDialog();
				break;
			case R.id.action_pause:
				showPauseDialog();
				break;
			case R.id.action_resume:
				showResumeDialog();
				break;
			case R.id.action_flip:
				screen.toggleMirror();
				break;
			case R.id.action_fit_or_reset:
				zoomProject(-1);
				break;
			case R.id.action_undo:
				undo();
				break;
			case R.id.action_redo:
				redo();
				break;
			case R.id.action_add_tool:
				DialogBuilder builder = new DialogBuilder();
				builder.setItems(toolPanel.getToolTemplateList());
				builder.create().show(getFragmentManager(), "list_tool_add");
				break;
			case R.id.action_purge_history:
				if (hasProject()) {
					FragmentManager fm = getFragmentManager();

					DialogBuilder b = new DialogBuilder();

					b.setTitle(android.R.string.dialog_alert_title);
					b.setMessage(
							getString(R.string.query_delete_history));
					b.setPositiveButton(android.R.string.yes);
					b.setNegativeButton(android.R.string.cancel);

					b.create().show(fm, "delete_history");
				}
				break;
			case R.id.action_filter:
				finishTool(true);
				dismissPopup();

				FilterView fv = new FilterView(this, toolManager);
				PopupWindow popupWindo = new PopupWindow(this);
				popupWindo.setFocusable(true);
				popupWindo.setContentView(fv);
				popupWindo.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				popupWindo.setWidth(LayoutParams.WRAP_CONTENT);
				popupWindo.setHeight(LayoutParams.WRAP_CONTENT);

				int[] location = new int[2];
				screen.getLocationInWindow(location);
				showPopup(popupWindo, Gravity.TOP | Gravity.RIGHT, 0, location[1]);
				break;
			case R.id.action_path:
				showCurveDialog();
				break;
			case R.id.action_settings:
				try {
					startActivityForResult(
							new Intent(getApplicationContext(), PrefsActivity.class), 6);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "Activity not found.", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
