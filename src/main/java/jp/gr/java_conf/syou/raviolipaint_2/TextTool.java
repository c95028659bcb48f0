/*
 * Implements an on-canvas text tool: one touch gesture drags out a box, and later gestures move
 * the box or resize it through eight handles around it. The handle field carries the state: -2
 * before any box exists, -1 after a gesture ends, and 0 to 7 while a handle is dragged. Font and
 * style options live in the TextRenderer settings, which the constructor fills from a string map,
 * getParams writes back under the same keys, and the panel built by addControls edits.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import util.TextRenderer;

public class TextTool
		extends ShapeTool
		implements CompoundButton.OnCheckedChangeListener, SeekbarValueListener {
	private float touchX;
	private float touchY;
	/**
	 * Start point of a new box while handle is -2, or the previous touch point while the whole box
	 * is dragged; set on each ACTION_DOWN.
	 */
	private float anchorX;
	private float anchorY;
	/**
	 * Licence-compliance flag; while it is false, the done button in the panel is disabled.
	 */
	boolean complied = false;
	/**
	 * Blend mode index; the constructor clamps it to 0..2, and addControls maps values above 2 to
	 * the first spinner item.
	 */
	int blendMode = 0;
	/**
	 * -2 until the first gesture ends, then -1 (no handle, so a drag moves the whole box) or 0 to
	 * 7 as returned by hitHandle on each ACTION_DOWN.
	 */
	int handle = -2;
	/**
	 * Box as left, top, right, bottom in touch coordinates; a drag can leave left greater than
	 * right, and ACTION_UP and the next ACTION_DOWN put it back in order.
	 */
	float[] bounds = new float[4];
	TextRenderer settings = new TextRenderer();
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Half the width in screen pixels of each handle square drawn by draw; onTouch scales it into
	 * touch coordinates.
	 */
	private final float handleSize;
	/**
	 * True when no gesture in progress may still move the box: reset and ACTION_UP set it,
	 * ACTION_DOWN clears it, and ACTION_MOVE is ignored while it is true.
	 */
	boolean placed;
	private String tapHelp = "Tap the screen, please specify the drawing position.";
	private String rasterHelp = "Rasterization in [rendering] button in the Tools panel";
	public TextTool(ToolController controller, String name, HashMap<String, String> parameters) {
		super(controller, name);
		handleSize = AppUtils.dpToPixels(16, this.controller.getActivity());
		Resources resources = this.controller.getActivity().getResources();
		tapHelp = resources.getString(R.string.text_renderer_help_1);
		rasterHelp = resources.getString(R.string.text_renderer_help_2);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Help text is three quarters of handleSize, with 1 as the floor so a tiny handle never
		// gives a zero text size.
		textPaint.setTextSize(Math.max(1, handleSize * 0.75f));
		if (parameters == null || parameters.isEmpty()) {
			return;
		}
		blendMode = AppUtils.parseIntClamped(parameters.get("blendMode"), 0, 0, 2);
		complied = parameters.containsKey("comply") && Boolean.valueOf(parameters.get("comply"));
		// Absent flags default to false, except antialias and forceVertical, which default to
		// true; Boolean.valueOf reads only the string true, in any case, as true. Numbers go
		// through parseIntClamped with the default and range given beside each key, such as size
		// 16 within 1 to 200.
		settings.configure(
				parameters.containsKey("bold") && Boolean.valueOf(parameters.get("bold")),
				parameters.containsKey("italic") && Boolean.valueOf(parameters.get("italic")),
				parameters.containsKey("underline") && Boolean.valueOf(parameters.get("underline")),
				parameters.containsKey("strikethrough") && Boolean.valueOf(parameters.get("strikethrough")),
				!parameters.containsKey("antialias") || Boolean.valueOf(parameters.get("antialias")),
				parameters.containsKey("hinting") && Boolean.valueOf(parameters.get("hinting")),
				parameters.containsKey("vertical") && Boolean.valueOf(parameters.get("vertical")),
				!parameters.containsKey("forceVertical") || Boolean.valueOf(parameters.get("forceVertical")),
				parameters.containsKey("forceItalic") && Boolean.valueOf(parameters.get("forceItalic")),
				AppUtils.parseIntClamped(parameters.get("size"), 16, 1, 200),
				AppUtils.parseIntClamped(parameters.get("alpha"), 255, 1, 255),
				AppUtils.parseIntClamped(parameters.get("lineSpacingParcent"), 100, 50, 500),
				AppUtils.parseIntClamped(parameters.get("fontSpacingParcent"), 100, 50, 500),
				AppUtils.parseIntClamped(parameters.get("family"), 0, 0, 2),
				parameters.containsKey("externalFont")? parameters.get("externalFont") : null,
				null
		);
	}

	/* Returns 0-3 for the corner handles, 4-7 for the edge handles, -1 for none. */
	private int hitHandle(float touchX, float touchY, float scale) {
		// Hit regions are squares of side 2 × size centred size outside each corner or edge,
		// matching the squares draw paints, and bounds must already be ordered. Corners are tested
		// first, clockwise from top-left, then top, left, bottom and right edges, which count only
		// between the box's ends. Example: bounds 100,100,200,150 and size 8 put the top-left
		// centre at 92,92, so a touch at 90,95 returns 0 and one at 150,95 returns 4.
		float size = handleSize * scale;
		if (Math.abs((bounds[0] - size) - touchX) < size
				&& Math.abs((bounds[1] - size) - touchY) < size) {
			return 0;
		} else if (Math.abs((bounds[2] + size) - touchX) < size
				&& Math.abs((bounds[1] - size) - touchY) < size) {
			return 1;
		} else if (Math.abs((bounds[2] + size) - touchX) < size
				&& Math.abs((bounds[3] + size) - touchY) < size) {
			return 2;
		} else if (Math.abs((bounds[0] - size) - touchX) < size
				&& Math.abs((bounds[3] + size) - touchY) < size) {
			return 3;
		} else if (touchX > bounds[0] && touchX < bounds[2]
				&& Math.abs((bounds[1] - size) - touchY) < size) {
			return 4;
		} else if (touchY > bounds[1] && touchY < bounds[3]
				&& Math.abs((bounds[0] - size) - touchX) < size) {
			return 5;
		} else if (touchX > bounds[0] && touchX < bounds[2]
				&& Math.abs((bounds[3] + size) - touchY) < size) {
			return 6;
		} else if (touchY > bounds[1] && touchY < bounds[3]
				&& Math.abs((bounds[2] + size) - touchX) < size) {
			return 7;
		} else {
			return -1;
		}
	}

	private String[] listFontFiles(Context context, String directory) {
		// Index 0 is always the internal-font label, so spinner position 0 means no external file;
		// font files follow in the order listFiles returns them.
		ArrayList<String> fontlist = new ArrayList<>();
		fontlist.add(context.getString(R.string.text_renderer_internal_font));
		File[] list = new File(directory).listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				// Only regular files whose names end in lower-case .ttf, .ttc or .otf are listed;
				// the match is case-sensitive.
				if (list[i].isFile()
						&& (list[i].getName().endsWith(".ttf")
						|| list[i].getName().endsWith(".ttc")
						|| list[i].getName().endsWith(".otf"))) {
					fontlist.add(list[i].getName());
				}
			}
		}
		return fontlist.toArray(new String[0]);
	}

	@Override
	void reset() {
		// Marks the current gesture finished, so any later ACTION_MOVE before the next ACTION_DOWN
		// leaves the box alone.
		placed = true;
	}

	float[] mappedBounds = new float[4];
	float[] matrixValues = new float[9];
	/**
	 * @param canvas Context of the drawing space.
	 * @param matrix Current viewport mapping matrix.
	 * @param paint Paint instance to draw outline.
	 */
	@Override
	public void draw(Canvas canvas, Matrix matrix, Paint paint) {
		// bounds is in touch coordinates; mapping through the viewport matrix gives screen
		// positions, and min/max reorders them because the box or the matrix can flip the ends.
		matrix.mapPoints(mappedBounds, bounds);
		float x1 = Math.min(mappedBounds[0], mappedBounds[2]);
		float x2 = Math.max(mappedBounds[0], mappedBounds[2]);
		float y1 = Math.min(mappedBounds[1], mappedBounds[3]);
		float y2 = Math.max(mappedBounds[1], mappedBounds[3]);
		// Any state other than -2 means a box exists: eight squares of side 2 × handleSize are
		// drawn just outside it, sized in screen pixels so they do not change with zoom.
		if (handle != -2) { /* editable bound */
			canvas.drawRect(x1 - handleSize * 2.0f, y1 - handleSize * 2.0f, x1, y1, paint);
			canvas.drawRect(x2, y1 - handleSize * 2.0f, x2 + handleSize * 2.0f, y1, paint);
			canvas.drawRect(x2, y2, x2 + handleSize * 2.0f, y2 + handleSize * 2.0f, paint);
			canvas.drawRect(x1 - handleSize * 2.0f, y2, x1, y2 + handleSize * 2.0f, paint);
			canvas.drawRect(x1, y1 - handleSize * 2.0f, x2, y1, paint);
			canvas.drawRect(x1, y2, x2, y2 + handleSize * 2.0f, paint);
			canvas.drawRect(x1 - handleSize * 2.0f, y1, x1, y2, paint);
			canvas.drawRect(x2, y1, x2 + handleSize * 2.0f, y2, paint);
			matrix.getValues(matrixValues);
			settings.drawText(canvas, x1, y1, x2, y2, matrixValues[Matrix.MSCALE_X], controller.getColor(), 0);
			float textOffset = textPaint.getTextSize();
			canvas.drawText(rasterHelp, canvas.getWidth() / 2, canvas.getHeight() - textOffset, textPaint);
		} else { /* selecting position */
			// Before any box exists, only the outline of the box being dragged is shown, with the
			// tap hint.
			canvas.drawRect(x1, y1, x2, y2, paint);
			float textOffset = textPaint.getTextSize();
			canvas.drawText(tapHelp, canvas.getWidth() / 2, canvas.getHeight() - textOffset, textPaint);

		}
	}

	/**
	 * @param container The container of tool controls.
	 */
	@Override
	void addControls(LinearLayout container) {
		LayoutInflater inflater = (LayoutInflater)container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the container itself, so every lookup below
		// searches the whole container and the detach listener is registered on it.
		View toolLayout = inflater.inflate(R.layout.dialog_tool_text, container, true);
		CustomSeekbar density = (CustomSeekbar)toolLayout.findViewById(R.id.tool_arg_density);
		// Each control is set to its current value before a listener is attached; for the
		// checkable buttons this means the initial setChecked calls fire no callbacks.
		density.setProgress(settings.getAlpha());
		density.setListener(this);
		CustomSeekbar textSize = (CustomSeekbar)toolLayout.findViewById(R.id.tool_arg_text_size);
		textSize.setProgress(settings.getFontSize());
		textSize.setListener(this);
		CustomSeekbar lineSpace = (CustomSeekbar)toolLayout.findViewById(R.id.tool_arg_text_line_space);
		lineSpace.setProgress(settings.getLineSpacing());
		lineSpace.setListener(this);
		CustomSeekbar fontSpace = (CustomSeekbar)toolLayout.findViewById(R.id.tool_arg_text_font_space);
		fontSpace.setProgress(settings.getCharSpacing());
		fontSpace.setListener(this);
		ToggleButton bold = (ToggleButton)toolLayout.findViewById(R.id.tool_arg_text_bold);
		bold.setChecked(settings.isBold());
		bold.setOnCheckedChangeListener(this);
		final CheckBox forceItalic = (CheckBox)toolLayout.findViewById(R.id.tool_arg_text_force_italic);
		forceItalic.setChecked(settings.isSyntheticStyle());
		forceItalic.setOnCheckedChangeListener(this);
		// Forced italic is offered only while italic is on; ItalicCheckListener keeps this
		// visibility in step afterwards.
		forceItalic.setVisibility(settings.isItalic() ? View.VISIBLE: View.GONE);
		ToggleButton italic = (ToggleButton)toolLayout.findViewById(R.id.tool_arg_text_italic);
		italic.setChecked(settings.isItalic());
		// Italic and vertical get their own listeners because they also show or hide a dependent
		// checkbox; the other toggles share this class's onCheckedChanged.
		italic.setOnCheckedChangeListener(new ItalicCheckListener(this, forceItalic));
		ToggleButton underline = (ToggleButton)toolLayout.findViewById(R.id.tool_arg_text_underline);
		underline.setChecked(settings.isUnderline());
		underline.setOnCheckedChangeListener(this);
		ToggleButton strikethrough = (ToggleButton)toolLayout.findViewById(R.id.tool_arg_text_strikethrough);
		strikethrough.setChecked(settings.isOverline());
		strikethrough.setOnCheckedChangeListener(this);
		CheckBox antialias = (CheckBox)toolLayout.findViewById(R.id.tool_arg_text_antialias);
		antialias.setChecked(settings.isAntiAlias());
		antialias.setOnCheckedChangeListener(this);
		CheckBox hinting = (CheckBox)toolLayout.findViewById(R.id.tool_arg_text_hinting);
		hinting.setChecked(settings.isHinting());
		hinting.setOnCheckedChangeListener(this);
		final CheckBox forceVertical = (CheckBox)toolLayout.findViewById(R.id.tool_arg_text_force_vertical);
		forceVertical.setChecked(settings.isRotateChars());
		forceVertical.setOnCheckedChangeListener(this);
		forceVertical.setVisibility(settings.isVertical() ? View.VISIBLE: View.GONE);
		CheckBox vertical = (CheckBox)toolLayout.findViewById(R.id.tool_arg_text_vertical);
		vertical.setChecked(settings.isVertical());
		vertical.setOnCheckedChangeListener(new VerticalCheckListener(this, forceVertical));
		Spinner blendMode = (Spinner)toolLayout.findViewById(R.id.tool_arg_blendmode);
		blendMode.setSelection(this.blendMode > 2? 0: this.blendMode);
		blendMode.setOnItemSelectedListener(new TextBlendModeListener(this));
		// Family indices 0, 1 and 2 map to these three names in order, and the stored family is
		// clamped into that range before selecting.
		String[] familyName = new String[] {"Sans serif", "Serif", "Monospace"};
		ArrayAdapter<String> fontAdapter = new ArrayAdapter<>(container.getContext(),
				android.R.layout.simple_spinner_dropdown_item,
				familyName);
		Spinner fontSelector = (Spinner) toolLayout.findViewById(R.id.tool_arg_text_family);
		fontSelector.setAdapter(fontAdapter);
		fontSelector.setSelection(AppUtils.clampInt(settings.getFontFamily(), 0, 2));
		fontSelector.setOnItemSelectedListener(new FontFamilySpinnerListener(this));
		Spinner externalFont = (Spinner)toolLayout.findViewById(R.id.tool_arg_text_external);
		String status = Environment.getExternalStorageState();
		// External fonts are listed only when external storage is mounted, read-only included;
		// otherwise the spinner is disabled and gets no listener.
		if (Environment.MEDIA_MOUNTED.equals(status)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
			String directory =  container.getContext().getExternalFilesDir("font").getAbsolutePath();
			((TextView)toolLayout.findViewById(R.id.tool_arg_text_external_path)).setText(directory);
			ArrayAdapter<String> fontlist = new ArrayAdapter<>(container.getContext(),
					android.R.layout.simple_spinner_dropdown_item,
					listFontFiles(container.getContext(), directory));
			externalFont.setTag(directory);
			externalFont.setAdapter(fontlist);
			String path = settings.getFontPath();
			if (path != null) {
				// Searches from the last entry down to 1 for the file whose full path equals the
				// stored one, and stops at 0, the internal entry, if none matches. Example:
				// entries internal, a.ttf, b.otf and a stored path ending /b.otf select 2.
				int code = fontlist.getCount() - 1;
				for (; code  > 0; code--) {
					if (path.equals(directory + "/" + fontlist.getItem(code))) {
						break;
					}
				}
				externalFont.setSelection(code);
			}
			externalFont.setOnItemSelectedListener(
					new ExternalFontSpinnerListener(this, fontSelector));
		} else {
			toolLayout.findViewById(R.id.tool_arg_text_external).setEnabled(false);
		}
		final TextView text = (TextView)toolLayout.findViewById(R.id.tool_arg_text);
		text.setText(settings.getText());
		text.setOnClickListener(new EditTextClickListener(this));
		Button done = (Button)toolLayout.findViewById(R.id.tool_arg_text_done);
		done.setOnClickListener(new ApplyClickListener(this));
		Button reset = (Button)toolLayout.findViewById(R.id.tool_arg_text_reset_locale);
		reset.setOnClickListener(new ResetClickListener(this));
		ImageButton clear = (ImageButton)toolLayout.findViewById(R.id.tool_arg_text_clear);
		clear.setOnClickListener(new ClearTextClickListener(this, text));
		ImageButton edit = (ImageButton)toolLayout.findViewById(R.id.tool_arg_text_edit);
		edit.setOnClickListener(new EditTextListener(this));
		CheckBox comply = (CheckBox)toolLayout.findViewById(R.id.tool_arg_text_licence_comply);
		// done is enabled only once the licence box is checked, and ComplyCheckListener keeps it
		// that way.
		comply.setChecked(complied);
		comply.setOnCheckedChangeListener(new ComplyCheckListener(this, done));
		done.setEnabled(complied);
		// When compliance is already recorded, the checkbox and its caution are hidden, leaving
		// done enabled.
		if (complied) {
			comply.setVisibility(View.GONE);
			toolLayout.findViewById(R.id.tool_arg_text_licence_caution)
					.setVisibility(View.GONE);
		}
		// Every view given a listener above is handed to TextToolDetachCleaner, which clears them
		// all when the panel detaches; a new listener added here must also be passed there.
		toolLayout.addOnAttachStateChangeListener(new TextToolDetachCleaner(this,
				comply, done, reset, text, clear, edit,
				textSize, density, lineSpace, fontSpace,
				bold, italic, underline, strikethrough,
				forceItalic, antialias, hinting, vertical, forceVertical,
				blendMode, fontSelector, externalFont));
	}

	/**
	 * @param text New text string to render.
	 * @param container Tool panel container.
	 */
	public void setText(String text, LinearLayout container) {
		// The view is refreshed from settings.getText() rather than from text, so it shows
		// whatever the renderer keeps.
		settings.setText(text);
		if (container != null) {
			TextView textView = (TextView)container.findViewById(R.id.tool_arg_text);
			if (textView != null) {
				textView.setText(settings.getText());
			}
		}
		if (controller.getActivity() != null && controller.getActivity().getScreen() != null) {
			controller.getActivity().getScreen().invalidate();
		}
	}

	@Override
	public void onValueChanged(CustomSeekbar customSeekbar, int value) {
		// Dispatches on the seekbar's view id; an unknown id changes nothing but still redraws.
		switch (customSeekbar.getId()) {
			case R.id.tool_arg_density:
				settings.setAlpha(value);
				break;
			case R.id.tool_arg_text_size:
				settings.setFontSize(value);
				break;
			case R.id.tool_arg_text_line_space:
				settings.setLineSpacing(value);
				break;
			case R.id.tool_arg_text_font_space:
				settings.setCharSpacing(value);
				break;
		}
		if (controller.getActivity() != null && controller.getActivity().getScreen() != null) {
			controller.getActivity().getScreen().invalidate();
		}
	}

	@Override
	void setActive(boolean decrease) {
		// Each step changes alpha by 25 within 1 to 255, and decrease lowers it. For example, 20 plus
		// 25 gives 45, while 10 minus 25 is clamped to 1.
		settings.setAlpha(AppUtils.clampInt(
				settings.getAlpha() + (decrease ? -25 : 25), 1, 255));
		if (controller.getActivity() != null && controller.getActivity().getScreen() != null) {
			controller.getActivity().getScreen().invalidate();
		}
	}

	@Override
	boolean createPath(Path path) {
		return false;
	}

	@Override
	public boolean onTouch(MotionEvent event, Bitmap bitmap, int[] rect) {
		touchX = event.getX();
		touchY = event.getY();
		// The handle offset is converted from screen pixels into touch coordinates through the zoom
		// and the screen's display scale, so at zoom 2 and full resolution a 16 pixel handle
		// becomes 8 units, and at zoom 1 and half resolution also 8.
		float size = handleSize * (1.0f / (controller.getScale() * controller.getActivity().getScreen().displayScale));
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				placed = false;
				if (handle != -2) {
					float left = bounds[0];
					float top = bounds[1];
					float right = bounds[2];
					float bottom = bounds[3];
					// The box is put in order before hit-testing, since a corner drag may have
					// left left greater than right.
					bounds[0] = Math.min(left, right);
					bounds[2] = Math.max(left, right);
					bounds[1] = Math.min(top, bottom);
					bounds[3] = Math.max(top, bottom);
					handle = hitHandle(touchX, touchY, size / handleSize);
				} else {
					// With no box yet, the press point becomes a zero-size box and the anchor for
					// the drag that follows.
					bounds[2] = bounds[0] = touchX;
					bounds[3] = bounds[1] = touchY;
				}
				anchorX = touchX;
				anchorY = touchY;
				break;
			case MotionEvent.ACTION_MOVE:
				if (placed) { return true; }
				switch (handle) {
					// -1 moves the whole box by the step since the last event and then advances
					// the anchor, so each event adds only its own step.
					case -1:
						bounds[0] += touchX - anchorX;
						bounds[1] += touchY - anchorY;
						bounds[2] += touchX - anchorX;
						bounds[3] += touchY - anchorY;
						anchorX = touchX;
						anchorY = touchY;
						break;
					// Each handle's centre sits size outside its edge, so the edge goes size
					// inside the finger and the handle stays under it; with size 8, dragging
					// handle 0 to 50,60 gives left 58, top 68.
					case 0:
						bounds[0] = touchX + size;
						bounds[1] = touchY + size;
						break;
					case 1:
						bounds[2] = touchX - size;
						bounds[1] = touchY + size;
						break;
					case 2:
						bounds[2] = touchX - size;
						bounds[3] = touchY - size;
						break;
					case 3:
						bounds[0] = touchX + size;
						bounds[3] = touchY - size;
						break;
					case 4:
						bounds[1] = touchY + size;
						break;
					case 5:
						bounds[0] = touchX + size;
						break;
					case 6:
						bounds[3] = touchY - size;
						break;
					case 7:
						bounds[2] = touchX - size;
						break;
					// Still drawing the first box: it spans the press point and the current point,
					// ordered on both axes.
					case -2:
						bounds[0] = Math.min(anchorX, touchX);
						bounds[2] = Math.max(anchorX, touchX);
						bounds[1] = Math.min(anchorY, touchY);
						bounds[3] = Math.max(anchorY, touchY);
						break;
				}
				break;
			case MotionEvent.ACTION_UP: {
				// Any finished gesture leaves a box in place with no handle grabbed, which also
				// switches draw to the editable view.
				handle = -1;
				float left = bounds[0];
				float top = bounds[1];
				float right = bounds[2];
				float bottom = bounds[3];
				bounds[0] = Math.min(left, right);
				bounds[2] = Math.max(left, right);
				bounds[1] = Math.min(top, bottom);
				bounds[3] = Math.max(top, bottom);
				if (!placed) {
					placed = true;
				}
				break;
			}
		}
		return true;
	}

	@Override
	HashMap<String, String> getParams() {
		HashMap<String, String> map = new HashMap<>();
		map.put("comply", String.valueOf(complied));
		map.put("blendMode", String.valueOf(blendMode));
		map.put("bold", String.valueOf(settings.isBold()));
		map.put("italic", String.valueOf(settings.isItalic()));
		map.put("underline", String.valueOf(settings.isUnderline()));
		map.put("strikethrough", String.valueOf(settings.isOverline()));
		map.put("antialias", String.valueOf(settings.isAntiAlias()));
		map.put("hinting", String.valueOf(settings.isHinting()));
		map.put("vertical", String.valueOf(settings.isVertical()));
		map.put("forceVertical", String.valueOf(settings.isRotateChars()));
		map.put("forceItalic", String.valueOf(settings.isSyntheticStyle()));
		map.put("size", String.valueOf(settings.getFontSize()));
		map.put("alpha", String.valueOf(settings.getAlpha()));
		map.put("lineSpacingParcent", String.valueOf(settings.getLineSpacing()));
		map.put("fontSpacingParcent", String.valueOf(settings.getCharSpacing()));
		map.put("family", String.valueOf(settings.getFontFamily()));
		String path = settings.getFontPath();
		// externalFont is written only for a non-empty path, so a missing key comes back as null
		// in the constructor.
		if (path != null && !path.isEmpty()) {
			map.put("externalFont", String.valueOf(settings.getFontPath()));
		}
		return map;
	}

	/**
	 * @param shrink Decrease the font size when true, otherwise increase.
	 */
	@Override
	void setFilled(boolean shrink) {
		// Font size steps by 10 within 1 to 200: 195 plus 10 clamps to 200, and 5 minus 10 clamps
		// to 1.
		settings.setFontSize(AppUtils.clampInt(
				settings.getFontSize() + (shrink ? -10 : 10), 1, 200));
		if (controller.getActivity() != null && controller.getActivity().getScreen() != null) {
			controller.getActivity().getScreen().invalidate();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Handles, by view id, the toggles and checkboxes registered with this in addControls; the
		// strikethrough id sets the overline flag.
		switch (compoundButton.getId()) {
			case R.id.tool_arg_text_bold:
				settings.setBold(isChecked);
				break;
			case R.id.tool_arg_text_underline:
				settings.setUnderline(isChecked);
				break;
			case R.id.tool_arg_text_strikethrough:
				settings.setOverline(isChecked);
				break;
			case R.id.tool_arg_text_force_italic:
				settings.setSyntheticStyle(isChecked);
				break;
			case R.id.tool_arg_text_antialias:
				settings.setAntiAlias(isChecked);
				break;
			case R.id.tool_arg_text_hinting:
				settings.setHinting(isChecked);
				break;
			case R.id.tool_arg_text_force_vertical:
				settings.setRotateChars(isChecked);
				break;
		}
		if (controller.getActivity() != null && controller.getActivity().getScreen() != null) {
			controller.getActivity().getScreen().invalidate();
		}
	}
}
