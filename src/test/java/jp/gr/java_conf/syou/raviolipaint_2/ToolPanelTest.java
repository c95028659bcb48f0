/*
 * Each test builds a fresh activity through ToolSteps, works the tool column with clicks, dialogs
 * and drag events, and reads the saved order back from the "tools" preferences. Calling start() a
 * second time in the same test reads those same preferences. That is how the tests check which
 * tool comes first and that a deleted tool stays gone.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;

import static jp.gr.java_conf.syou.raviolipaint_2.ToolSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tool column (CustomToolSelectorEditor): adding a tool from Menu > add tool, renaming it by
 * a long press on the name in its popup, reordering and deleting by drag, and which tool the app
 * starts with. The order and names live in the "tools" preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp")
public class ToolPanelTest {

	/**
	 * Comma-separated tool ids in column order, as the startsWith checks read it; null when
	 * nothing has been saved under "set".
	 */
	private static String order(MainActivity activity) {
		return activity.getSharedPreferences("tools", Context.MODE_PRIVATE).getString("set", null);
	}

	/**
	 * getChildAt gives null past the last child, so an index out of range fails here with a
	 * NullPointerException.
	 */
	private static ToolTag tag(MainActivity activity, int index) {
		return (ToolTag) activity.toolPanel.toolContainer.getChildAt(index).getTag();
	}

	/** Long-presses a tool button and lets go of it at y in the column, or off it (drop false). */
	private static void dragTool(MainActivity activity, String key, float y, boolean drop) {
		View button = toolButton(activity, key);
		button.performLongClick();
		// Without ACTION_DROP, and with the result set to false, the drag ends as a cancelled one.
		int[] actions = drop
				? new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}
				: new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DRAG_ENDED};
		for (int action : actions) {
			// Every event carries the long-pressed button as local state and a fixed x of 10; only
			// y picks the place.
			activity.toolPanel.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
					.setX(10).setY(y).setLocalState(button).setResult(drop).build());
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startsWithTheFirstToolOfTheColumn() {
		MainActivity activity = start();
		assertEquals("0", activity.toolManager.pageName);
		assertTrue(((TriangleToggleButton) toolButton(activity, "0")).getState());
		// The 16 default tools from a first start.
		assertEquals(16, activity.toolPanel.toolContainer.getChildCount());

		menu(activity, R.id.action_add_tool);
		// Item 10 of the add-tool list; the new tool is inserted at index 0, which the restart
		// below must then open.
		chooseItem(activity, "list_tool_add", 10);
		String added = tag(activity, 0).id;
		MainActivity again = start();
		assertEquals("the added tool is now first", added, again.toolManager.pageName);
	}

	@Test
	public void addedToolsTakeTheTemplatesType() {
		MainActivity activity = start();
		String[] names = activity.toolPanel.getToolTemplateList();
		menu(activity, R.id.action_add_tool);
		chooseItem(activity, "list_tool_add", 14);
		ToolTag tone = tag(activity, 0);
		// 16 defaults plus the added tone.
		assertEquals(17, activity.toolPanel.toolContainer.getChildCount());
		assertEquals(names[14], tone.name);
		assertEquals(activity.getString(R.string.tool_tone), tone.name);
		assertTrue(order(activity).startsWith(tone.id + ",0,1,"));
		toolButton(activity, tone.id).performClick();
		// The stroke covers the square from 10 to 60, 50 × 50 = 2500 pixels. A tone dots only part
		// of it, so the count must lie strictly between 250 and 2500.
		drag(activity, 10, 10, 60, 60);
		int dots = painted(layer(activity), 10, 10, 60, 60);
		assertTrue("a screen tone: " + dots, dots > 250 && dots < 2500);

		menu(activity, R.id.action_add_tool);
		chooseItem(activity, "list_tool_add", 12);
		// Templates 12, 13 and 15 give icons 13, 14 and 16: one more than the template index.
		assertEquals(13, tag(activity, 0).iconSrc);
		menu(activity, R.id.action_add_tool);
		chooseItem(activity, "list_tool_add", 13);
		assertEquals(14, tag(activity, 0).iconSrc);
		menu(activity, R.id.action_add_tool);
		chooseItem(activity, "list_tool_add", 15);
		assertEquals(16, tag(activity, 0).iconSrc);
	}

	@Test
	public void longPressOnTheNameRenamesTheTool() {
		MainActivity activity = start();
		View popup = panel(activity, "10");
		TextView name = popup.findViewById(R.id.activty_popup_tool_settings_name);
		assertEquals(activity.getString(R.string.tool_fill), name.getText().toString());
		// The long press opens the "edit_tool_name" text dialog that enterText answers.
		name.performLongClick();
		enterText(activity, "edit_tool_name", "Big fill");
		assertEquals("Big fill", ((ToolTag) toolButton(activity, "10").getTag()).name);
		assertEquals("Big fill", activity.toolPanel.getToolName("10"));
		popup = panel(activity, "10");
		name = popup.findViewById(R.id.activty_popup_tool_settings_name);
		assertEquals("Big fill", name.getText().toString());

		name.performLongClick();
		enterText(activity, "edit_tool_name", "");
		assertEquals("an empty name falls back", activity.getString(R.string.tool), activity.toolPanel.getToolName("10"));
	}

	@Test
	public void draggingReordersAndTheTopStripDeletes() {
		MainActivity activity = start();
		float density = activity.getResources().getDisplayMetrics().density;
		ViewGroup column = activity.toolPanel.toolContainer;
		// rows start below the 48dp strip, 44dp each
		dragTool(activity, "0", (48 + 44 * 2 + 10) * density, true);
		assertTrue(order(activity), order(activity).startsWith("1,2,0,3,"));
		assertEquals("0", tag(activity, 2).id);

		// 10dp is inside the top 48dp strip, so the drop deletes tool 1 and the column shrinks
		// from 16 to 15.
		dragTool(activity, "1", 10 * density, true);
		assertNull(toolButton(activity, "1"));
		assertEquals(15, column.getChildCount());
		assertTrue(order(activity).startsWith("2,0,3,"));

		// 268dp would be the sixth row, but the drag is cancelled, so nothing moves or disappears.
		dragTool(activity, "2", (48 + 44 * 5) * density, false);
		assertEquals("a cancelled drag puts the tool back", 15, column.getChildCount());

		MainActivity again = start();
		assertNull(toolButton(again, "1"));
		// With tool 1 deleted and saved, "2" is now first and becomes the start page.
		assertEquals("2", again.toolManager.pageName);
	}
}
