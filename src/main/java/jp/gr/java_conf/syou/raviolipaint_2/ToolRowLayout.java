/*
 * Places each child of the editor's toolContainer at x = spacing and y = itemHeight × index +
 * topOffset. It reports its own height as child count × itemHeight. Positions are read through
 * toolContainer but counted by this layout's own children, so both counts must agree.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stacks tool rows vertically at fixed itemHeight steps, shifted down by topOffset.
 */
class ToolRowLayout extends FrameLayout {
	final CustomToolSelectorEditor toolSelectorEditor;
	
	ToolRowLayout(CustomToolSelectorEditor editor,
			Context context, AttributeSet attrs,
			int offset) {
		super(context, attrs);
		toolSelectorEditor = editor;
		topOffset = offset;
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The frame places the children first. setX and setY then move them, so the final
		// positions ignore padding and gravity.
		super.onLayout(changed, left, top, right, bottom);
		int currentViewCount = getChildCount();
		for (int i = 0; i < currentViewCount; i++) {
			View currentView = toolSelectorEditor.toolContainer.getChildAt(i);
			currentView.setX(toolSelectorEditor.spacing);
			// Example: with itemHeight 48 and offset 10, row 2 sits at y = 106.
			currentView.setY(toolSelectorEditor.itemHeight * i + topOffset);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height counts rows only; the top offset is not added.
		int height = getChildCount() * toolSelectorEditor.itemHeight;
		setMeasuredDimension(width, height);
	}

	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}
	
	private final int topOffset;
}
