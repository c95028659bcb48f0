/*
 * A touch release starts a FloodFill task from the touched point. When the region arrives,
 * BucketFillCallback reads this tool's package-visible fields (fillMode, gradient, alpha, alpha2,
 * angle, blendMode, externalBitmap) to paint it. Settings are restored from a string map in the
 * constructor, edited through the inflated dialog controls and their listeners, and written back
 * by getParams under the same keys. viewMode chooses whether the fill samples the bitmap from
 * project.renderFullBitmap() or only the target bitmap passed to onTouch.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.HashMap;

public class BucketFillTool extends ShapeTool implements CompoundButton.OnCheckedChangeListener, ToolListener, SeekbarValueListener {
	private boolean viewMode = true;
	private int expansion = 0;
	/**
	 * A percentage from 0 to 100. onTouch passes it as threshold * 0.01, so the default 20 becomes
	 * 0.2.
	 */
	private int threshold = 20;
	
	boolean gradient = false;
	int angle = 0;
	int blendMode = 0;
	int alpha2 = 50;
	int alpha = 100;
	int fillMode = 0;
	
	/**
	 * Tile image, or null when none is loaded. The constructor and applyImage keep
	 * externalImagePath null whenever this is null.
	 */
	Bitmap externalBitmap = null;
	String externalImagePath;
	
	public BucketFillTool(ToolController controller, String title, HashMap<String, String> params) {
		super(controller, title);
		
		// Each numeric setting is read with a default and a min..max range; for example alpha
		// defaults to 100 within 1..100. The odd keys "expantion" and "thrshld" must stay
		// identical to those written by getParams.
		if (params != null && !params.isEmpty()) {
			this.blendMode = AppUtils.parseIntClamped(params.get("blend_mode"), 0, 0, 2);
			this.alpha = AppUtils.parseIntClamped(params.get("alpha"), 100, 1, 100);
			this.alpha2 = AppUtils.parseIntClamped(params.get("alpha_stop"), 50, 1, 100);
			this.angle = AppUtils.parseIntClamped(params.get("angle"), 0, 0, 180);
			this.expansion = AppUtils.parseIntClamped(params.get("expantion"), 0, 0, 10);
			this.threshold = AppUtils.parseIntClamped(params.get("thrshld"), 20, 0, 100);
			this.fillMode = AppUtils.parseIntClamped(params.get("fill_mode"), 0, 0, 2);
			// Boolean.valueOf is true only for "true" in any case, so a missing key turns view
			// mode off here even though the field starts as true.
			this.viewMode = Boolean.valueOf(params.get("bucket_mode"));
			this.gradient = Boolean.valueOf(params.get("gradient"));
			this.externalBitmap = null;
			this.externalImagePath = params.get("external_image_path");
			if (this.externalImagePath != null) {
				// forget the path when the image can no longer be loaded
				try {
					// An OutOfMemoryError during decoding is swallowed and leaves the bitmap null,
					// which then clears the saved path.
					this.externalBitmap = AppUtils.decodeSampledFile(this.externalImagePath,
											512);
				} catch (OutOfMemoryError e) {}
				if (this.externalBitmap == null) this.externalImagePath = null;
			}
		}
	}
	
	@Override
	void reset() {
		// visible true means idle; onTouch starts a fill only on an ACTION_UP that follows an
		// ACTION_DOWN which set it false.
		visible = true;
	}
	
	@Override
	void addControls(LinearLayout container) {
		Context context = container.getContext();
		// With attachToRoot true, inflate returns the container itself, so the findViewById calls
		// below search the container's whole subtree.
		View v = ((LayoutInflater) context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.dialog_tool_bucket, container, true);
		
		CheckBox gradientCB = (CheckBox) v.findViewById(R.id.tool_arg_gradient);
		gradientCB.setChecked(this.gradient);
		gradientCB.setOnCheckedChangeListener(this);
		
		CheckBox bucketEditModeCB = (CheckBox) v.findViewById(R.id.tool_arg_view);
		bucketEditModeCB.setChecked(this.viewMode);
		bucketEditModeCB.setOnCheckedChangeListener(this);
		
		CustomSeekbar opacityBar = (CustomSeekbar) v.findViewById(R.id.tool_arg_density);
		opacityBar.setProgress(alpha);
		
		CustomSeekbar opacityBar2 = (CustomSeekbar) v.findViewById(R.id.tool_arg_density_stop);
		opacityBar2.setProgress(alpha2);
		
		CustomSeekbar thresholdBar = (CustomSeekbar) v.findViewById(R.id.tool_arg_threshold);
		thresholdBar.setProgress(threshold);
		
		CustomSeekbar angleBar = (CustomSeekbar) v.findViewById(R.id.tool_arg_angle);
		angleBar.setProgress(angle);
		
		CustomSeekbar expansionBar = (CustomSeekbar) v.findViewById(R.id.tool_arg_expansion);
		expansionBar.setProgress(expansion);
		
		opacityBar.setListener(this);
		opacityBar2.setListener(this);
		thresholdBar.setListener(this);
		angleBar.setListener(this);
		expansionBar.setListener(this);
		
		Spinner spinnerBM = (Spinner) v.findViewById(R.id.tool_blendmode);
		// Values above 2 fall back to the first entry.
		spinnerBM.setSelection(
				blendMode > 2 ? 0 : blendMode
		);
		spinnerBM.setOnItemSelectedListener(new BucketBlendSpinnerListener(this));
		
		// tile image picker
		ImageButton tileImageButton = (ImageButton) v.findViewById(R.id.tool_arg_bitmap_tile);
		tileImageButton.setOnClickListener(new OpenPickerClickListener(this));
		// The scale is the ceiling of each side divided by 50, taking the larger; for example
		// 120x80 gives max(3, 2) = 3, so the thumbnail is 40x26. Sides of 50 or less give scale 1.
		if (this.externalBitmap != null) {
			// show a thumbnail of at most 50px per side
			int scale = Math.max(
					this.externalBitmap.getWidth() % 50 == 0 ?
									this.externalBitmap.getWidth() / 50:
									this.externalBitmap.getWidth() / 50 + 1,
					this.externalBitmap.getHeight() % 50 == 0 ?
									this.externalBitmap.getHeight() / 50:
									this.externalBitmap.getHeight() / 50 + 1);
			
			// If scaling runs out of memory, the button shows no image rather than failing.
			try {
				tileImageButton.setImageBitmap(
						Bitmap.createScaledBitmap(
										this.externalBitmap,
										this.externalBitmap.getWidth() / scale,
										this.externalBitmap.getHeight() / scale,
										true));
			} catch (OutOfMemoryError e) {
				tileImageButton.setImageBitmap(null);
			}
		}
		
		ImageButton discardTileImageButton = (ImageButton) v.findViewById(R.id.tool_action_discard_bitmap_tile);
		discardTileImageButton.setOnClickListener(new ClearImageClickListener(this, tileImageButton));
		
		
		RadioGroup group = (RadioGroup) v.findViewById(R.id.radioGroup1);
		// fillMode 2 and 1 select radio2 and radio1; any other value checks radio0.
		group.check(
				this.fillMode == 2 ?
						R.id.radio2:
							this.fillMode == 1 ?
									R.id.radio1:
										R.id.radio0
		);
		group.setOnCheckedChangeListener(new BucketFillModeRadioListener(this));
		
		// release the listeners once the controls are detached
		v.addOnAttachStateChangeListener(new BucketFillToolDetachCleaner(
				this,
				gradientCB, bucketEditModeCB, spinnerBM,
				opacityBar, opacityBar2, angleBar, thresholdBar, expansionBar,
				tileImageButton, discardTileImageButton, group));
	}
	
	@Override
	public void onValueChanged(CustomSeekbar bar, int value) {
		// Each seekbar is routed to its field by view id. Values are stored as given, with no
		// clamping here.
		switch(bar.getId()) {
		case R.id.tool_arg_density:
			this.alpha = value;
			break;
			
		case R.id.tool_arg_density_stop:
			this.alpha2 = value;
			break;
			
		case R.id.tool_arg_angle:
			this.angle = value;
			break;
			
		case R.id.tool_arg_threshold:
			this.threshold = value;
			break;
			
		case R.id.tool_arg_expansion:
			this.expansion = value;
			break;
		}
	}
	
	@Override
	void setFilled(boolean filled) {}
	
	@Override
	void setActive(boolean decrease) {
		// Each call moves alpha by 10, down when decrease is true, kept within 1..100.
		this.alpha = AppUtils.clampInt(this.alpha + (decrease ? -10 : 10), 1, 100);
	}
	
	@Override
	public boolean applyImage(int requestCode, String absolutePath, Bitmap bitmap,
												LinearLayout container) {
		// Only request code 4 is handled. A null bitmap clears both the image and its path, and
		// true is returned for every code.
		if (requestCode == 4) {
			if (bitmap != null) {
				this.externalBitmap = bitmap;
				this.externalImagePath = absolutePath;
			} else {
				this.externalBitmap = null;
				this.externalImagePath = null;
			}
			if (container != null) {
				ImageButton tileImageButton = (ImageButton) container.findViewById(R.id.tool_arg_bitmap_tile);
				if (tileImageButton != null) {
					// refresh the thumbnail
					if (this.externalBitmap != null) {
						// Same thumbnail scaling as in addControls: the ceiling of each side over
						// 50, the larger of the two.
						int scale = Math.max(
										this.externalBitmap.getWidth() % 50 == 0 ?
														this.externalBitmap.getWidth() / 50:
														this.externalBitmap.getWidth() / 50 + 1,
										this.externalBitmap.getHeight() % 50 == 0 ?
														this.externalBitmap.getHeight() / 50:
														this.externalBitmap.getHeight() / 50 + 1);
						try {
							tileImageButton.setImageBitmap(
										Bitmap.createScaledBitmap(
										this.externalBitmap,
										this.externalBitmap.getWidth() / scale,
										this.externalBitmap.getHeight() / scale,
										true));
						} catch (OutOfMemoryError e) {
							tileImageButton.setImageBitmap(null);
						}
					} else {
						// The image was cleared, so the thumbnail is removed too.
						tileImageButton.setImageBitmap(null);
					}
				}
				
			}
		}
		return true;
	}
	
	@Override
	boolean createPath(Path p) {
		return false;
	}
	
	// On release, starts a flood fill at the touched point, either on the composed view or on the target.
	@Override
	public boolean onTouch(MotionEvent e, Bitmap target, int[] borderBounds) {
		// onTouch draws nothing into target itself, so it reports empty bounds; the painted area
		// reaches translateProject through the callback.
		borderBounds[3] = 0;
		borderBounds[2] = 0;
		borderBounds[1] = 0;
		borderBounds[0] = 0;
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			visible = false;
		}
		// Requires visible to have been cleared by an earlier ACTION_DOWN; it is not set back to
		// true here.
		if (e.getAction() == MotionEvent.ACTION_UP && !visible) {
			FloodFill.BucketFillTask task = null;
			
			if (this.viewMode) {
				MainActivity activity = this.constraints.getActivity();
				if (activity != null) {
					Project project = activity.getProject();
					if (project != null) {
						// Any exception while rendering is printed and leaves task null, so no
						// fill starts.
						try {
							Bitmap view = project.renderFullBitmap();
							// threshold * 0.01 turns the percentage into a fraction (20 becomes
							// 0.2), and expansion is passed unchanged.
							task = new FloodFill.BucketFillTask(this.constraints.getActivity(),
											view, (int) e.getX(), (int) e.getY(),
											this.threshold * 0.01, 1, true, this.expansion);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} else {
				task = new FloodFill.BucketFillTask(this.constraints.getActivity(), target,
						(int) e.getX(), (int) e.getY(), this.threshold * 0.01,
						1, true, this.expansion);
			}
			
			if (task != null) {
				// The callback is attached before execute, and it holds this tool so the fill is
				// painted with the settings current at that time.
				task.setCallback(new BucketFillCallback(this));
				task.execute();
			}
		}
		return true;
	}
	
	@Override
	HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("blend_mode", String.valueOf(this.blendMode));
		params.put("alpha", String.valueOf(this.alpha));
		params.put("alpha_stop", String.valueOf(this.alpha2));
		params.put("angle", String.valueOf(this.angle));
		params.put("expantion", String.valueOf(this.expansion));
		params.put("thrshld", String.valueOf(this.threshold));
		params.put("gradient", String.valueOf(this.gradient));
		params.put("bucket_mode", String.valueOf(this.viewMode));
		params.put("fill_mode", String.valueOf(this.fillMode));
		
		// Stores null when no image is loaded, and the constructor then skips decoding.
		params.put("external_image_path", this.externalImagePath);
		
		return params;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
		// Only the gradient and view-mode checkboxes use this listener; any other id is ignored.
		switch (buttonView.getId()) {
		case R.id.tool_arg_gradient:
			this.gradient = isChecked;
			break;
			
		case R.id.tool_arg_view:
			this.viewMode = isChecked;
			break;
		}
	}
}
