/*
 * Shows a scrollable, user-editable list of tool buttons and keeps it in the "tools"
 * SharedPreferences file. In that file, "set" holds the comma-separated tool ids in display order,
 * and each id owns `<id>_name`, `<id>_src` and an optional `<id>_params` JSON string map. The
 * constructor rebuilds the buttons from that file, or from a built-in default list, and each
 * button carries a ToolTag with its id, name and icon source. Clicks, explicit selection and the
 * static lookups read the stored entries and hand them to a ToolPanelListener or return a
 * ToolRecord. A long click detaches a button and starts a drag, and the drop either reinserts it
 * at the row under the finger or, in the top strip, reports a delete; the end of every drag writes
 * the new order back.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.animation.LayoutTransition;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the click, long-click and drag listener for every tool button it creates, so all list
 * editing goes through the methods below.
 */
public class CustomToolSelectorEditor extends LinearLayout implements View.OnClickListener, View.OnDragListener, View.OnLongClickListener {
	private ScrollView toolScroll;
	private ImageView deleteButton;
	/**
	 * Button being dragged; it is out of toolContainer from the long click until a drop or the end
	 * of the drag puts it back or leaves it out.
	 */
	private View draggedView;
	/**
	 * Height in pixels of the delete strip at the top; also subtracted from y in indexAtY and
	 * doubled for the auto-scroll zones.
	 */
	private final int toolSize;
	private ToolPanelListener listener;
	/**
	 * itemHeight is the per-button step used both to turn a y position into a list index and to
	 * size auto-scroll steps.
	 */
	final int spacing, itemHeight;
	/**
	 * Holds the tool buttons in display order; that child order is what saveToolOrder persists.
	 */
	FrameLayout toolContainer;

	/**
	 * Returns the tool stored first in "set", or a placeholder record with null key, name
	 * "Temporary", src 0 and no params when nothing is stored. The first entry is used as is,
	 * without the isSupportedTool check the constructor applies.
	 */
	static 
	public ToolRecord getFirstTool(Context ctx) {
		ToolRecord result;
		SharedPreferences sp = ctx.getSharedPreferences("tools", Context.MODE_PRIVATE);
		if (sp == null || !sp.contains("set")) {
			result = new ToolRecord(null, "Temporary", 0, null);
		} else {
			HashMap<String, String> param = null;
			int src = 0;
			String keys = sp.getString("set", "");
			String[] keyArray = keys.split(",");
			// keys.isEmpty() is needed because splitting an empty string yields one empty element,
			// not an empty array.
			if (keys.isEmpty() || keyArray == null || keyArray.length <= 0) {
				result = new ToolRecord(null, "Temporary", 0, null);
			} else {
				String key = keyArray[0];
				src = sp.getInt(key + "_src", 0);
				String paramsStr = sp.getString(key + "_params", null);
				
				String name = sp.getString(key + "_name", "Tool");
				param = parseParams(paramsStr);
				result = new ToolRecord(key, name, src, param);
			}
		}
		return result;
	}
	
	/**
	 * Looks key up in the stored "set" and builds its record from that key's entries; a null key,
	 * no stored set, or a key not listed falls back to getFirstTool.
	 */
	static 
	public ToolRecord getTool(Context ctx, String key) {
		if (key == null) { return getFirstTool(ctx); }
		SharedPreferences sp = ctx.getSharedPreferences("tools", Context.MODE_PRIVATE);
		if (sp == null || !sp.contains("set")) {return getFirstTool(ctx);}
		String keys = sp.getString("set", "");
		String[] keyArray = keys.split(",");
		if (keys.isEmpty() || keyArray == null) { return getFirstTool(ctx); }
		int src;
		String name;
		HashMap<String, String> param = null;
		for (String targetKey : keyArray) {
		    if (key.equals(targetKey)) {
		    	// Entries are read only for listed keys, so leftover entries of a removed tool are
		    	// never returned.
		    	src = sp.getInt(key + "_src", 0);
				String paramsStr = sp.getString(key + "_params", null);
				name = sp.getString(key + "_name", "Tool");
				param = parseParams(paramsStr);
				return new ToolRecord(key, name, src, param);
		    }
		}
		return getFirstTool(ctx);
	}
	
	/**
	 * Creates one toggle button tagged with a ToolTag and wires it to this editor's listeners. A
	 * negative index appends; any other index is clamped into 0..childCount, so 0 puts the button
	 * at the top and a too-large index appends.
	 */
	private void addToolView(Context ctx, String key, String name, int src, int index) {
		TriangleToggleButton btn = new TriangleToggleButton(ctx);
		btn.setBackgroundResource(R.drawable.background_popup_childs);
		btn.setTag(new ToolTag(key, name, src));
		btn.setState(false);
		btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int padding = AppUtils.dpToPixelsRounded(8.0f, ctx);
		btn.setPadding(padding, padding, padding, padding);
		// An icon id that fails to load falls back to the help icon instead of leaving the button
		// without an image.
		try {
			btn.setImageDrawable(ctx.getResources().getDrawable(getToolIcon(src)));
		} catch (Exception e) {
			btn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_action_help));
		}
		btn.setLongClickable(true);
		btn.setOnClickListener(this);
		btn.setOnLongClickListener(this);

		int size = AppUtils.dpToPixelsRounded(40.0f, ctx);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		if (index < 0) {
			toolContainer.addView(btn, params);
		} else {
			toolContainer.addView(btn, AppUtils.clampInt(index, 0, toolContainer.getChildCount()), params);
		}
	}
	
	/**
	 * Accepts ids 0 to 11 and 13 to 16, the same ids getToolIcon maps to specific icons; 12 and
	 * every other value are rejected, and the constructor skips stored tools with such ids.
	 */
	public static boolean isSupportedTool(int toolId) {
		switch (toolId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
		case 15:
		case 16:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Maps a tool id to its drawable; unknown ids, including 12, get the help icon.
	 */
	public static int getToolIcon(int toolId) {
		switch(toolId) {
		case 0:
			return R.drawable.ic_action_pen;
		case 1:
			return R.drawable.ic_action_pencil;
		case 2:
			return R.drawable.ic_action_airblush;
		case 3:
			return R.drawable.ic_action_eraser;
		case 4:
			return R.drawable.ic_action_marker;
		case 5:
			return R.drawable.ic_action_brush;
		case 6:
			return R.drawable.ic_action_blur;
		case 7:
			return R.drawable.ic_action_smudge;
		case 8:
			return R.drawable.ic_action_edit_picu;
		case 9:
			return R.drawable.ic_action_edit_color;
		case 10:
			return R.drawable.ic_action_stop;
		case 11:
			return R.drawable.ic_action_bucket;
		case 13:
			return R.drawable.ic_action_copy;
		case 14:
			return R.drawable.ic_action_select;
		case 15:
			return R.drawable.ic_action_tone;
		case 16:
			return R.drawable.ic_action_text;
		default:
			return R.drawable.ic_action_help;
		}
	}

	/**
	 * Draws random longs until one is not the id of any button in toolContainer. Only shown
	 * buttons are checked, not stored entries, which is why addToolByType clears a stale params
	 * entry for the new id.
	 */
	private String generateUniqueId() {
		Random rand = new Random();
		String result;
		do {
			result = String.valueOf(rand.nextLong());
		} while (hasToolId(result));
		return result;
	}
	
	/**
	 * Drops every stored entry whose key does not start with a listed id followed by an
	 * underscore, so entries left by deleted tools go away while "set" and live tools stay. With
	 * set "3,7", "3_name" and "7_params" are kept and "5_src" is removed. Without a "set" entry
	 * the whole file is cleared.
	 */
	static
	public void clearToolPreferences(Context ctx) {
		if (ctx == null) { return; }
		SharedPreferences sp = ctx.getSharedPreferences("tools", Context.MODE_PRIVATE);
		if (sp == null) { return; }
		if (!sp.contains("set")) {
			sp.edit().clear().commit();
		} else {
			String set = sp.getString("set", "");
			String[] keys = set.split(",");
			SharedPreferences.Editor ed = sp.edit();
			try {
				for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
					String destKey = e.getKey();
					if ("set".equals(destKey)) { continue; }
					boolean matched = false;
					for (String key : keys) {
						// Matching on id plus underscore keeps id 1 from claiming 12_src.
						if (destKey.startsWith(key + "_")) {
							matched = true;
							break;
						}
					}
					if (matched) { continue; }
					ed.remove(destKey);
				}
			} catch (NullPointerException ex) {
				
			}
			ed.commit();
		}
	}

	/**
	 * Replaces both the buttons and the whole preferences file with the built-in list, so any
	 * stored params are lost. Each default uses its tool id as its key.
	 */
	private void loadDefaultTools(Context ctx) {
		toolContainer.removeAllViews();
		Resources res = ctx.getResources();
		addToolView(ctx, String.valueOf(0), res.getString(R.string.tool_pen), 0, -1);
		addToolView(ctx, String.valueOf(1), res.getString(R.string.tool_pencil), 1, -1);
		addToolView(ctx, String.valueOf(2), res.getString(R.string.tool_airbrush), 2, -1);
        addToolView(ctx, String.valueOf(3), res.getString(R.string.tool_eraser), 3, -1);
        addToolView(ctx, String.valueOf(4), res.getString(R.string.tool_marker), 4, -1);
        addToolView(ctx, String.valueOf(5), res.getString(R.string.tool_mixer), 5, -1);
        addToolView(ctx, String.valueOf(6), res.getString(R.string.tool_blur), 6, -1);
        addToolView(ctx, String.valueOf(7), res.getString(R.string.tool_smudge), 7, -1);

        addToolView(ctx, String.valueOf(8), res.getString(R.string.tool_bitmap_spot), 8, -1);
        addToolView(ctx, String.valueOf(9), res.getString(R.string.filter_colormatrix), 9, -1);
        addToolView(ctx, String.valueOf(10), res.getString(R.string.tool_fill), 10, -1);
        addToolView(ctx, String.valueOf(11), res.getString(R.string.tool_bucket), 11, -1);
        addToolView(ctx, String.valueOf(15), res.getString(R.string.tool_tone), 15, -1);
        addToolView(ctx, String.valueOf(13), res.getString(R.string.tool_copy), 13, -1); //呼び間違い注意
        addToolView(ctx, String.valueOf(14), res.getString(R.string.action_select), 14, -1);
        addToolView(ctx, String.valueOf(16), res.getString(R.string.tool_text_renderer), 16, -1);
        SharedPreferences sp = ctx.getSharedPreferences("tools", Context.MODE_PRIVATE);
        if (sp != null) {
        	SharedPreferences.Editor ed = sp.edit();
        	ed.clear();
        	// This string must list the same ids in the same order as the addToolView calls above,
        	// including 15 before 13, so the stored order matches the screen.
        	ed.putString("set", "0,1,2,3,4,5,6,7,8,9,10,11,15,13,14,16");
        	int count = toolContainer.getChildCount();
        	// Names and sources are taken from the tags just created rather than repeated here.
        	for (int i = 0; i < count; ++i) {
        		Object tag = toolContainer.getChildAt(i).getTag();
        		if (tag != null && tag instanceof ToolTag) {
        			ToolTag tt = (ToolTag)tag;
        			ed.putString(tt.id + "_name", tt.name);
        			ed.putInt(tt.id + "_src", tt.iconSrc);
        		}
        	}
        	ed.commit();
        }
	}
	
	/**
	 * Linear search of the buttons' tags; null or empty keys are never found. A button being
	 * dragged is detached from toolContainer, so its id is not found until it is put back.
	 */
	private boolean hasToolId(String key) {
		if (key == null || key.isEmpty()) { return false; }

    	int count = toolContainer.getChildCount();
    	for (int i = 0; i < count; ++i) {
    		Object tag = toolContainer.getChildAt(i).getTag();
    		if (tag != null && tag instanceof ToolTag) {
    			ToolTag tt = (ToolTag)tag;
    			if (tt.id.equals(key)) {
    				return true;
    			}
    		}
    	}
    	return false;
	}
	
	// Converts a y coordinate in this view into an insertion index of the tool list
	private int indexAtY(int y) {
		// The scroll offset turns the on-screen y into a content position. With toolSize 48,
		// itemHeight 44 and scrollY 0, y 140 gives (140 - 48) / 44 = 2 by integer division; the
		// result is clamped to 0..childCount, a valid addView index.
		return AppUtils.clampInt(((y - toolSize) + toolScroll.getScrollY()) / itemHeight, 0, toolContainer.getChildCount());
	}
	
	/**
	 * Returns null for null or empty input and for JSON that Gson cannot read as a
	 * string-to-string map, so callers get either a map or null.
	 */
	private static HashMap<String, String> parseParams(String value) {
		HashMap<String, String> param = null;
		if (value != null && !value.isEmpty()) {
			try {
				param = new Gson().fromJson(value, (new StringMapTypeToken()).getType());
			} catch (Exception e) {
			}
    	}
		return param;
	}
	
	/**
	 * true is the normal state with the delete button hidden; false shows it while a drag is in
	 * progress.
	 */
	private void setSystemMenuState(boolean newState) {
		if (newState) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sizes are fixed in dp and converted once: a 48 dp delete strip, 4 dp spacing and a 44 dp row
	 * step. The inflated layout supplies the scroll view and delete button; the button container
	 * is built here and placed inside the scroll view.
	 */
	public CustomToolSelectorEditor(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		toolSize = AppUtils.dpToPixelsRounded(48, ctx);
		spacing = AppUtils.dpToPixelsRounded(4, ctx);
		itemHeight = AppUtils.dpToPixelsRounded(44, ctx);
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subRoot = inflater.inflate(R.layout.custom_tool_selector, this);
		toolScroll = ((ScrollView)subRoot.findViewById(R.id.scroll_left));
		deleteButton = (ImageView)subRoot.findViewById(R.id.tool_selector_delete);
		toolContainer = new ToolRowLayout(this, ctx, attrs, AppUtils.dpToPixelsRounded(2, ctx));
		// Animates buttons as they are added or removed, including the gap that opens when a drag
		// starts.
		toolContainer.setLayoutTransition(new LayoutTransition());
		toolScroll.addView(toolContainer, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
		// Listening on the whole editor, not the container, measures event y from the editor's
		// top, which the delete strip test and indexAtY rely on.
		setOnDragListener(this);
		SharedPreferences sp = ctx.getSharedPreferences("tools", Context.MODE_PRIVATE);
		if (sp == null || !sp.contains("set")) {
			loadDefaultTools(ctx);
		} else { //preference exists
			String set = sp.getString("set", "");
			if (!set.isEmpty()) {
				String[] keyArray = set.split(",");
				for (String key : keyArray) {
					// A missing _src reads as -1, which isSupportedTool rejects, so keys without a
					// source are skipped.
					int src = sp.getInt(key + "_src", -1);
					if (!isSupportedTool(src)) { continue; }
					addToolView(ctx, key, sp.getString(key + "_name", ""), sp.getInt(key + "_src", 0), -1);
				}
			}
			// If no stored tool survived the filter, the defaults are loaded, which also rewrites
			// the stored file.
			if (toolContainer.getChildCount() == 0) {
				loadDefaultTools(ctx);
			}
		}
	}
	
	/**
	 * A null or empty name becomes the generic tool string. The stored name and tag name are
	 * updated only when the key is a shown button; the name that would be used is returned either
	 * way.
	 */
	public String renameTool(String key, String newName) {
		String result = newName;
		if (result == null || result.isEmpty()) {
			result = (String)getContext().getText(R.string.tool);
		}
		if (hasToolId(key)) {
			SharedPreferences sp = getContext().getSharedPreferences("tools", Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor ed = sp.edit();
				ed.putString(key + "_name", result);
				ed.commit();
			}
	    	int count = toolContainer.getChildCount();
	    	for (int i = 0; i < count; ++i) {
	    		View v = toolContainer.getChildAt(i);
				Object obj = v.getTag();
				if (obj != null & obj instanceof ToolTag) {
					ToolTag tt = (ToolTag)obj;
					if (tt.id.equals(key)) {
						tt.name = result;
					}
				}
	    	}
		}
		return result;
	}
	
	/**
	 * Writes "set" from the current child order and refreshes each tool's _src and _name; _params
	 * is left as is. Buttons detached by a drag are absent, which is how a drop on the delete
	 * strip is persisted.
	 */
	public void saveToolOrder() {
		SharedPreferences sp = getContext().getSharedPreferences("tools", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			StringBuilder sb = new StringBuilder();
			boolean isFirst = true;
	    	int count = toolContainer.getChildCount();
	    	for (int i = 0; i < count; ++i) {
	    		View v = toolContainer.getChildAt(i);
				Object obj = v.getTag();
				if (obj != null & obj instanceof ToolTag) {
					ToolTag tt = (ToolTag)obj;
					if (tt.id != null && !tt.id.isEmpty()) {
						if (!isFirst) { sb.append(","); }
						sb.append(tt.id);
						ed.putInt(tt.id + "_src", tt.iconSrc);
						ed.putString(tt.id + "_name", tt.name);
						isFirst = false;
					}
				}
	    	}
			ed.putString("set", sb.toString());
			ed.commit();
		}
	}
	
	/**
	 * Stores params as JSON under key_params, only for ids currently shown; parseParams reads it
	 * back.
	 */
	public void setToolParams(String key, HashMap<String, String> params) {
		if (hasToolId(key)) {
			Gson gson = new Gson();
			SharedPreferences sp = getContext().getSharedPreferences("tools", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();

			ed.putString(key + "_params", gson.toJson(params));
			ed.commit();
		}
	}
	
	/**
	 * Reads source, params and name from storage rather than the button tag, and returns false
	 * without calling the listener when there is no listener or the key is not shown. A missing
	 * stored name is passed as null.
	 */
	public boolean notifyToolSelected(String key) {
		if (listener == null || !hasToolId(key)) { return false; }

		SharedPreferences sp = getContext().getSharedPreferences("tools", Context.MODE_PRIVATE);
		if (sp == null) { return false; }
		
		int src = sp.getInt(key + "_src", 0);
		String paramsStr = sp.getString(key + "_params", null);
		String name = sp.getString(key + "_name", null);
		HashMap<String, String> param = parseParams(paramsStr);
		
		listener.onToolSelected(key, name, src, param);
		return true;
	}
	
	/**
	 * Returns the stored name for a shown key, or the generic tool string when the key is not
	 * shown or has no stored name.
	 */
	public String getToolName(String key) {
		String result = (String)getContext().getText(R.string.tool);
		if (hasToolId(key)){
			SharedPreferences sp = getContext().getSharedPreferences("tools", Context.MODE_PRIVATE);
			if (sp != null) {
				return sp.getString(key + "_name", result);
			}
		}
		return result;
	}
	
	// templateIndex is an index into getToolTemplateList()
	public void addToolByType(int templateIndex) {
		// Case 14 leaves src at this initial 15, which is the tone tool. Indices follow template
		// order, not tool ids: index 12 gives src 13 and index 13 gives src 14.
		int src = 15;
		// Indices outside the template list are ignored before anything is created.
		if (templateIndex < 0 || templateIndex > 15) { return; }
		String title = "Tool";
		Context ctx = getContext();
		switch (templateIndex) {
		case 0:
			title = ctx.getString(R.string.tool_pen);
			src = 0;
			break;
		case 1:
	        title = ctx.getString(R.string.tool_pencil);
	        src = 1;
			break;
		case 2:
	        title = ctx.getString(R.string.tool_airbrush);
	        src = 2;
			break;
		case 3:
	        title = ctx.getString(R.string.tool_eraser);
	        src = 3;
			break;
		case 4:
	        title = ctx.getString(R.string.tool_marker);
	        src = 4;
			break;
		case 5:
	        title = ctx.getString(R.string.tool_mixer);
	        src = 5;
			break;
		case 6:
	        title = ctx.getString(R.string.tool_blur);
	        src = 6;
			break;
		case 7:
	        title = ctx.getString(R.string.tool_smudge);
	        src = 7;
			break;
		case 8:
	        title = ctx.getString(R.string.tool_bitmap_spot);
	        src = 8;
			break;
		case 9:
			title = ctx.getString(R.string.filter_colormatrix);
			src = 9;
			break;
		case 10:
	        title = ctx.getString(R.string.tool_fill);
	        src = 10;
			break;
		case 11:
	        title = ctx.getString(R.string.tool_bucket);
	        src = 11;
			break;
		case 12:
	        title = ctx.getString(R.string.tool_copy);
	        src = 13;
			break;
		case 13:
	        title = ctx.getString(R.string.action_select);
	        src = 14;
			break;
		case 14:
	        title = ctx.getString(R.string.tool_tone);
			break;
		case 15:
	        title = ctx.getString(R.string.tool_text_renderer);
	        src = 16;
			break;
		default:
			src = -1;
			break;
		}
		
		String key = generateUniqueId();
		
		// Index 0 puts the new button at the top; scrolling to 0 then makes it visible.
		addToolView(getContext(), key, title, src, 0);

		toolScroll.setScrollY(0);
		// Rebuilds the id list from the new child order the same way saveToolOrder does, but only
		// the new tool's entries are written below.
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
    	int count = toolContainer.getChildCount();
    	for (int i = 0; i < count; ++i) {
    		View v = toolContainer.getChildAt(i);
			Object obj = v.getTag();
			if (obj != null & obj instanceof ToolTag) {
				ToolTag tt = (ToolTag)obj;
				if (tt.id != null && !tt.id.isEmpty()) {
					if (!isFirst) { sb.append(","); }
					sb.append(tt.id);
					isFirst = false;
				}
			}
    	}
		String set = sb.toString();
		SharedPreferences sp = getContext().getSharedPreferences("tools", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			// A stored params entry under the new random id would belong to an earlier tool, so it
			// is removed and the new tool starts without params.
			if (sp.contains(key + "_params")) {
				ed.remove(key + "_params");
			}
			ed.putString("set", set);
			ed.putInt(key + "_src", src);
			ed.putString(key + "_name", title);
			ed.commit();
		}
	}
	/**
	 * Display names in the order addToolByType expects for its templateIndex; reordering one
	 * requires reordering the other.
	 */
	public String[] getToolTemplateList() {
		Context ctx = getContext();
        return new String[] {
                ctx.getString(R.string.tool_pen),
                ctx.getString(R.string.tool_pencil),
                ctx.getString(R.string.tool_airbrush),
                ctx.getString(R.string.tool_eraser),
                ctx.getString(R.string.tool_marker),
                ctx.getString(R.string.tool_mixer),
                ctx.getString(R.string.tool_blur),
                ctx.getString(R.string.tool_smudge),
                ctx.getString(R.string.tool_bitmap_spot),
                ctx.getString(R.string.filter_colormatrix),
                ctx.getString(R.string.tool_fill),
                ctx.getString(R.string.tool_bucket),
                ctx.getString(R.string.tool_copy),
                ctx.getString(R.string.action_select),
                ctx.getString(R.string.tool_tone),
                ctx.getString(R.string.tool_text_renderer)
        };
	}

	/**
	 * The name comes from the button's tag, the source and params from storage. Without a listener
	 * nothing happens; without preferences the listener gets tool id 0 and no params.
	 */
	@Override
	public void onClick(View v) {
		String key = null;
		int toolId = 0;
		String paramsStr = null;
		ToolTag tt;
		Object obj = v.getTag();
		if (obj != null & obj instanceof ToolTag) {
			tt = (ToolTag)obj;
			if (listener != null) {
				SharedPreferences sp = getContext().getSharedPreferences("tools", Context.MODE_PRIVATE);
				if (sp != null) {
					key = tt.id;
					toolId = sp.getInt(key + "_src", 0);
					paramsStr = sp.getString(key + "_params", null);
				}
				listener.onToolSelected(tt.id, tt.name, toolId, parseParams(paramsStr));
			}
		}
	}

	/**
	 * Returns true for every event, which keeps the editor receiving the rest of the drag after
	 * ACTION_DRAG_STARTED.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_LOCATION: {
			boolean isDeleteArea = false;
			int y = (int)event.getY();
			// The top toolSize strip is the delete area, as on the drop.
			if (y < toolSize) { isDeleteArea = true; }
			if (isDeleteArea) {
				deleteButton.setColorFilter(0xFFFF0000);
			} else {
				deleteButton.clearColorFilter();
			}
			
			// Within two strip heights of an edge, each location event scrolls half a row. With
			// toolSize 48 and height 800, y below 96 scrolls up and y above 704 scrolls down, so
			// hovering over the delete strip also scrolls up.
			if (event.getY() < toolSize + toolSize) { //start scrolling: to up
				toolScroll.smoothScrollBy(0, -itemHeight /2);
			} else if (event.getY() > getHeight() - toolSize - toolSize) { //start scrolling: to down
				toolScroll.smoothScrollBy(0, itemHeight /2);
			}
			break;
		}
		case DragEvent.ACTION_DROP:
			// Dropping on the strip only reports the tag to the listener; the view is not
			// re-added, so the save at drag end leaves its id out of "set".
			if ((int) event.getY() < toolSize) { //drop delete
				if (listener != null) { 
					Object tag = draggedView.getTag();
					listener.onToolDeleted(tag);
				}
			} else if (draggedView != null) {
				int dropY = (int) event.getY();
				int index = indexAtY(dropY);
				toolContainer.addView(draggedView, index);
			}
			// Clearing it tells ACTION_DRAG_ENDED that the view is already handled.
			draggedView = null;
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			// The drop was not accepted: put the dragged view back
			if(!event.getResult()) {
				if (draggedView != null) {
					// indexAtY(toolSize) is scrollY / itemHeight, the first visible row; with
					// scrollY 88 and itemHeight 44 the view returns at index 2.
					toolContainer.addView(draggedView, indexAtY(toolSize)); 
					draggedView = null;
				}
			}
			// Runs after every drag, accepted or not, so the delete button hides and the order is
			// saved once per drag.
			setSystemMenuState(true);
			requestLayout();
			deleteButton.clearColorFilter();
			saveToolOrder();
			break;
		// Leaving the editor clears the red delete highlight.
		case DragEvent.ACTION_DRAG_EXITED:
			deleteButton.clearColorFilter();
		default: break;
		}

		return true;
	}

	/**
	 * Removing the view right after starting the drag opens a gap in the list; draggedView keeps
	 * it until the drop or the drag end decides where it goes. The view is also passed as the
	 * drag's local state.
	 */
	@Override
	public boolean onLongClick(View v) {
		draggedView = v;
		ClipData data = ClipData.newPlainText("text", "text : " + v.toString());
		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
		v.startDrag(data, shadowBuilder, v, 0);
		setSystemMenuState(false);
		toolContainer.removeView(draggedView);
		return true;
	}

	/**
	 * Turns on the button whose tag id equals key and turns every other toggle button off; a null
	 * or unknown key turns all of them off.
	 */
	public void setFocusItem(String key) {
    	int count = toolContainer.getChildCount();
    	boolean isOn;
    	for (int i = 0; i < count; ++i) {
    		isOn = false;
    		Object tag = toolContainer.getChildAt(i).getTag();
    		if (tag != null & tag instanceof ToolTag) {
    			ToolTag tt = (ToolTag)tag;
    			if (tt.id.equals(key)) {
    				isOn = true;
    			}
    		}
    		View v = toolContainer.getChildAt(i);
    		if (v instanceof TriangleToggleButton) {
    			((TriangleToggleButton)v).setState(isOn);
    		}
    	}
	}
	

	/**
	 * The listener receives selections and deletions; while it is null, clicks and drops on the
	 * delete strip report nothing.
	 */
	public void setListener(ToolPanelListener listener) {
		this.listener = listener;
	}
}
