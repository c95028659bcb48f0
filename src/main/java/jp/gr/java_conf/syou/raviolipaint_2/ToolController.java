/*
 * Links MainActivity and Screen to the current ShapeTool. It holds the foreground and background
 * colours and builds a tool from a numeric selector in selectTool. It passes touches, paths, edits
 * and region commits to the activity's Project, refreshing the screen bitmap when a commit or
 * rollback reports a change. Most methods do nothing, or return false, null or 1, when the
 * activity has no project. currentTool starts null, so selectTool must run before saveCurrentPage,
 * drawTool, buildPanel, setOverlayMode or finishTool. The activity's ctrl, shift and alt states
 * are exposed as grid, lock and hidden flags.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashMap;

public class ToolController {
	/**
	 * Colours are ARGB ints: opaque black for the foreground and opaque white for the background.
	 */
	int color = 0xff000000;
	int backgroundColor = 0xffffffff;
	ShapeTool currentTool;
	String pageName;
	private final MainActivity activity;
	/**
	 * Copied into each new tool's selected field, so the mode carries over when the tool changes.
	 */
	private boolean overlayMode = false;

	public ToolController(final MainActivity activity) {
		super();
		this.activity = activity;
	}

	public void setColor(final int color) {
		this.color = color;
	}

	public void saveCurrentPage(final Context context) {
		// Stores the current tool's parameters in the tool panel under the tool's label.
		activity.toolPanel.setToolParams(currentTool.label, currentTool.getParams());
	}

	public void drawTool(final Canvas canvas, final Matrix transformMatrix, final Paint textPaint) {
		currentTool.draw(canvas, transformMatrix, textPaint);
	}

	/**
	 * A null or empty path shows the empty-path toast. A path the project rejects shows the
	 * not-supported toast. Nothing happens without a project.
	 */
	public void applyPath(final Path path, final int taperIn, final int taperOut, final Bitmap bitmap,
			final int width, final int height) {
		if (!activity.hasProject()) {
			return;
		}
		if (path != null && !path.isEmpty()) {
			if (!activity.getProject().drawPath(path, taperIn, taperOut, bitmap, width, height, this.currentTool)) {
				Toast.makeText(activity.getApplicationContext(),
						R.string.mes_missing_not_support_path, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity.getApplicationContext(),
					R.string.mes_missing_path_empty, Toast.LENGTH_SHORT).show();
		}
	}

	public void buildPanel(final LinearLayout rightPanel) {
		currentTool.addControls(rightPanel);
	}

	/**
	 * Only a TextTool receives the text; other tools ignore it.
	 */
	public void buildSubPanel(final String text, final LinearLayout panel) {
		if (currentTool instanceof TextTool ) {
			((TextTool)currentTool).setText(text, panel);
		}
	}

	/**
	 * Selecting the tag that matches the current tool's label returns at once and keeps the tool
	 * and its state. Otherwise the old tool is reset and its parameters saved. Any pending edit is
	 * rolled back, with a screen refresh if the rollback changed pixels. Selectors 0 to 3 all
	 * build SpotTool, with modes 0, 3, 1 and 2. Selector 12, and any other value not listed, falls
	 * back to SpotTool mode 0.
	 */
	public void selectTool(final String tag, final String label, final int selectedTool, final HashMap<String, String> param) {
		if (currentTool != null) {
			if (currentTool.label != null && currentTool.label.equals(tag)) {
				return;
			}
			currentTool.reset();
			activity.toolPanel.setToolParams(currentTool.label, currentTool.getParams());
		}
		if (activity.hasProject() && activity.getProject().rollbackEdit()) {
			activity.screen.refreshBitmap();
		}
		pageName = tag;
		switch(selectedTool) {
		case 0:
			currentTool = new SpotTool(this, tag, param, 0);
			break;
		case 1:
			currentTool = new SpotTool(this, tag, param, 3);
			break;
		case 2:
			currentTool = new SpotTool(this, tag, param, 1);
			break;
		case 3:
			currentTool = new SpotTool(this, tag, param, 2);
			break;
		case 4:
			currentTool = new StrokeTool(this, tag, param);
			break;
		case 5:
			currentTool = new MixerTool(this, tag, param);
			break;
		case 6:
			currentTool = new BlurSmudgeTool(this, tag, param);
			break;
		case 7:
			currentTool = new SmudgeTool(this, tag, param);
			break;
		case 8:
			currentTool = new BitmapSpotTool(this, tag, param);
			break;
		case 9:
			currentTool = new ColorMatrixTool(this, tag, param);
			break;
		case 10:
			currentTool = new FillTool(this, tag, param);
			break;
		case 11:
			currentTool = new BucketFillTool(this, tag, param);
			break;
		case 13:
			currentTool = new RegionSelectTool(this, tag, param);
			break;
		case 14:
			currentTool = new RegionTool(this, tag, param);
			break;
		case 15:
			currentTool = new ToneTool(this, tag, param);
			break;
		case 16:
			currentTool = new TextTool(this, tag, param);
			break;
		default:
			currentTool = new SpotTool(this, tag, param, 0);
			break;
		}
		currentTool.selected = this.overlayMode;
		activity.toolPanel.setFocusItem(tag);
	}

	public void setOverlayMode(final boolean isShiftPressed) {
		this.overlayMode = isShiftPressed;
		currentTool.selected = this.overlayMode;
	}

	/**
	 * Starts an edit on the project. Returns true whenever a project exists.
	 */
	public boolean commitTool() {
		final boolean success;
		if (!activity.hasProject()) {
			success = false;
		}
		else {
			activity.getProject().startEdit();
			success = true;
		}
		return success;
	}

	/**
	 * The screen is refreshed only when commitRegion reports a change. The return value says only
	 * whether a project exists.
	 */
	public boolean translateProject(final int left, final int top, final int right, final int bottom) {
		final boolean success;
		if (!activity.hasProject()) {
			success = false;
		}
		else {
			if (activity.getProject().commitRegion(left, top, right, bottom)) {
				activity.screen.refreshBitmap();
			}
			success = true;
		}
		return success;
	}

	public boolean applyImage(final int id, final String path, final Bitmap image,
			final LinearLayout panel) {
		// Only tools that implement ToolListener can take an image; any other tool gives false.
		return currentTool instanceof ToolListener && ((ToolListener)currentTool).applyImage(id, path, image, panel);
	}

	public boolean handleTouch(final MotionEvent event, final Bitmap layer, final int width,
			final int height) {
		final boolean result;
		if (!activity.hasProject()) {
			result = false;
		}
		else {
			result = activity.getProject().handleTouch(event, layer, width, height, currentTool);
		}
		return result;
	}

	public void finishTool() {
		currentTool.reset();
	}

	public void setBackgroundColor(final int color) {
		backgroundColor = color;
	}

	public int getColor() {
		return color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Returns the project's layer cache, or null without a project.
	 */
	public int[] getLayerCache() {
		int[] out = null;
		if (activity.hasProject()) {
			out = activity.getProject().getLayerCache();
		}
		return out;
	}

	public Bitmap getBitmap() {
		Bitmap out = null;
		if (activity.hasProject()) {
			out = activity.getProject().getMask();
		}
		return out;
	}

	public void redraw() {
		if (activity.hasProject()) {
			activity.getProject().refreshMask();
		}
	}

	/**
	 * 1 when there is no project, so callers can divide by it.
	 */
	public float getScale() {
		float out = 1f;
		if (activity.hasProject()) {
			out = activity.getProject().getScale();
		}
		return out;
	}

	/**
	 * Commits the pending edit and refreshes the screen when commitEdit reports a change. Returns
	 * true whenever a project exists.
	 */
	public boolean endEdit() {
		final boolean success;
		if (!activity.hasProject()) {
			success = false;
		}
		else {
			if (activity.getProject().commitEdit()) {
				activity.screen.refreshBitmap();
			}
			success = true;
		}
		return success;
	}

	public MainActivity getActivity() {
		return activity;
	}

	public Project getProject() {
		return activity.getProject();
	}

	/**
	 * These three flags report the activity's ctrl, shift and alt pressed states.
	 */
	public boolean isGridShown() {
		return activity.ctrlPressed;
	}

	public boolean isLocked() {
		return activity.shiftPressed;
	}
	
	public boolean isHidden() {
		return activity.altPressed;
	}

};
