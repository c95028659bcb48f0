/*
 * Rectangle or lasso selection that copies the selected pixels from the target into a new mutable
 * bitmap, clears everything outside the outline in that copy, and saves it to cache.png before
 * handing it to the screen's image tool centred on the selection. onTouch drives both styles with
 * the visible flag: ACTION_DOWN clears it, moves extend the outline, and ACTION_UP processes the
 * selection and sets it back. onBitmapFill repeats the lasso steps for a path given by the caller.
 * While a selection is in progress, createPath supplies the current outline for drawing.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Selection tool with two outline styles: regionStyle 1 is a freehand lasso, any other value a
 * drag rectangle. The copied area is always exported for placing; cutMode also clears it from the
 * target.
 */
public class RegionSelectTool extends ShapeTool {
	/**
	 * Set by CutModeListener and saved under the key "copy_mode".
	 */
	boolean cutMode = false;
	/**
	 * 1 selects the lasso. The constructor clamps to 0..1, but RegionStyleSpinnerListener stores
	 * the spinner position as it comes.
	 */
	int regionStyle = 0;
	
	// rectangle selection corners
	private int startX, startY, endX, endY;
	// lasso selection outline
	private Path lassoPath = new Path();
	
	public RegionSelectTool(ToolController controller, String title, HashMap<String, String> params) {
		super(controller, title);
		// WINDING fills the inside of a self-crossing lasso, so the later CLEAR on the target
		// erases the enclosed area.
		this.lassoPath.setFillType(Path.FillType.WINDING);
		
		if (params != null && !params.isEmpty()) {
			this.regionStyle = AppUtils.parseIntClamped(params.get("region_style"), 0, 0, 1);
			// Boolean.valueOf is true only for "true" in any case; null or anything else turns
			// cut mode off.
			this.cutMode = Boolean.valueOf(params.get("copy_mode"));
		}
	}
	
	@Override
	void reset() {
		// Marks the tool idle, so createPath returns no outline.
		visible = true;
	}
	
	// Writes the copied image to the cache file and hands it to the screen for placing.
	private void exportBitmap(Bitmap bitmap, int x, int y) {
		// Errors while writing the file are only printed, so setImageTool is still called with the
		// bitmap. Any earlier cache.png is deleted first.
		if (bitmap != null) {
			MainActivity activity = constraints.getActivity();
			if (activity != null) {
				FileOutputStream outputStream = null;
				try {
					Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
					File copyfile = new File(activity.getApplicationContext().getCacheDir(),
												"cache.png");
					if (copyfile.exists()) {
						copyfile.delete();
					}
					
					outputStream = new FileOutputStream(copyfile);
					// PNG is lossless, so the quality value 100 has no effect on the output.
					bitmap.compress(format, 100, outputStream);
					outputStream.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				activity.getScreen().setImageTool(bitmap, x, y, 1.0f);
			}
		}
	}
	
	@Override
	void addControls(LinearLayout container) {
		Context context = container.getContext();
		View v = ((LayoutInflater) context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.dialog_tool_copy, container, true);
		
		Spinner spinnerRS = (Spinner) v.findViewById(R.id.tool_arg_type);
		// Values above 1 show the first entry.
		spinnerRS.setSelection(
				regionStyle > 1 ? 0 : regionStyle
		);
		spinnerRS.setOnItemSelectedListener(new RegionStyleSpinnerListener(this));
		
		
		CheckBox copyCB = (CheckBox) v.findViewById(R.id.tool_arg_cut);
		copyCB.setChecked(cutMode);
		copyCB.setOnCheckedChangeListener(new CutModeListener(this));
		
		// release the listeners once the controls are detached
		v.addOnAttachStateChangeListener(new RegionSelectToolDetachCleaner(this, spinnerRS, copyCB));
	}
	
	@Override
	void setFilled(boolean filled) {}
	
	@Override
	void setActive(boolean decrease) {}
	
	@Override
	boolean createPath(Path p) {
		// Returns true with the outline while a selection is in progress (visible false);
		// otherwise p is left empty and false is returned.
		p.reset();
		
		if (!visible) {
			if (1 == regionStyle) {
				// lasso
				p.set(lassoPath);
				// Only the copy is closed, so later moves can still extend lassoPath.
				p.close();
			} else {
				// rectangle
				p.addRect(new RectF(startX, startY, endX, endY), Path.Direction.CW);
			}
		}
		
		return (!visible);
	}
	
	// Copies the area inside the selection path; in cut mode the area is also cleared from the target.
	@Override
	public boolean onBitmapFill(Path selectionPath, int taperIn, int taperOut, Bitmap target, int[] borderBounds) {
		// Returns false for a null or empty path, and true otherwise, even when nothing was
		// copied.
		if (selectionPath != null && !selectionPath.isEmpty()) {
			// Changes the caller's path in place: its fill type is set and it is closed.
			selectionPath.setFillType(Path.FillType.WINDING);
			selectionPath.close();
			Bitmap subImg = null;
			
			final int BMP_WIDTH = target.getWidth();
			final int BMP_HEIGHT = target.getHeight();
			
			// bounding rectangle of the path
			RectF boundsRect = new RectF();
			selectionPath.computeBounds(boundsRect, true);
			
			// Bounds are truncated to int; for example a right edge at 99.7 becomes 99, so the
			// last partial pixel column is left out.
			int UL_X = (int) boundsRect.left;
			int LR_X = (int) boundsRect.right;
			int UL_Y = (int) boundsRect.top;
			int LR_Y = (int) boundsRect.bottom;
			
			// clamp to the bitmap
			if (UL_X < 0) {
				UL_X = 0;
			} else if (UL_X > BMP_WIDTH) {
				UL_X = BMP_WIDTH;
			}
			
			if (LR_X < 0) {
				LR_X = 0;
			} else if (LR_X > BMP_WIDTH) {
				LR_X = BMP_WIDTH;
			}
			
			if (UL_Y < 0) {
				UL_Y = 0;
			} else if (UL_Y > BMP_HEIGHT) {
				UL_Y = BMP_HEIGHT;
			}
			
			if (LR_Y < 0) {
				LR_Y = 0;
			} else if (LR_Y > BMP_HEIGHT) {
				LR_Y = BMP_HEIGHT;
			}
			
			final int SUB_WIDTH = LR_X - UL_X;
			final int SUB_HEIGHT = LR_Y - UL_Y;
			
			// A selection that is zero wide or high after clamping, such as one lying wholly off
			// the bitmap, copies nothing.
			if (UL_X != LR_X && UL_Y != LR_Y) {
				Bitmap subBmp = null;
				
				try {
					// createBitmap with a source rectangle returns an immutable bitmap, so a
					// mutable ARGB_8888 copy is made for the CLEAR drawing. The intermediate is
					// recycled either way.
					subBmp = Bitmap.createBitmap(target, UL_X, UL_Y, SUB_WIDTH, SUB_HEIGHT);
					subImg = subBmp.copy(Bitmap.Config.ARGB_8888, true);
				} catch (OutOfMemoryError e) {
					// subImg stays null
				} finally {
					if (subBmp != null) subBmp.recycle();
				}
				
				if (subImg != null) {
					// clear everything outside the selection in the copy
					Path p = new Path();
					// Shifts the outline into the copy's coordinates: with bounds starting at (40,
					// 30), a point at (50, 35) moves to (10, 5). INVERSE_WINDING makes CLEAR erase
					// only pixels outside it.
					selectionPath.offset(-UL_X, -UL_Y, p);
					p.setFillType(Path.FillType.INVERSE_WINDING);
					
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setStyle(Paint.Style.FILL);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					
					Canvas canvas = new Canvas(subImg);
					canvas.drawPath(p, paint);
					
					if (cutMode) {
						// cut the selection out of the target
						this.constraints.commitTool();
						canvas = new Canvas(target);
						// Same CLEAR paint, but selectionPath keeps WINDING, so here the inside of
						// the selection is erased.
						canvas.drawPath(selectionPath, paint);
						this.constraints.translateProject(UL_X, UL_Y, LR_X, LR_Y);
					}
					
					// Centre of the clamped bounds with integer division; 20..81 gives 50.
					int previewX = (UL_X + LR_X) / 2;
					int previewY = (UL_Y + LR_Y) / 2;
					exportBitmap(subImg, previewX, previewY);
				}
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onTouch(MotionEvent e, Bitmap target, int[] borderBounds) {
		// Bounds stay zero; any change to target is reported through translateProject instead.
		borderBounds[0] = 0;
		borderBounds[1] = 0;
		borderBounds[2] = 0;
		borderBounds[3] = 0;
		
		if (1 == regionStyle) {
			// lasso
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				{
					this.visible = false;
					this.lassoPath.reset();
					this.lassoPath.moveTo(e.getX(), e.getY());
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				{
					// Moves without a preceding ACTION_DOWN are ignored.
					if (!this.visible) {
						this.lassoPath.lineTo(e.getX(), e.getY());
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				{
					if (!this.visible) {
						// Closes lassoPath itself; the steps below match onBitmapFill, with
						// lassoPath as the outline.
						this.lassoPath.close();
						Bitmap subImg = null;
						
						final int BMP_WIDTH = target.getWidth();
						final int BMP_HEIGHT = target.getHeight();
						
						// bounding rectangle of the path
						RectF boundsRect = new RectF();
						this.lassoPath.computeBounds(boundsRect, true);
						
						int UL_X = (int) boundsRect.left;
						int LR_X = (int) boundsRect.right;
						int UL_Y = (int) boundsRect.top;
						int LR_Y = (int) boundsRect.bottom;
						
						// clamp to the bitmap
						if (UL_X < 0) {
							UL_X = 0;
						} else if (UL_X > BMP_WIDTH) {
							UL_X = BMP_WIDTH;
						}
						
						if (LR_X < 0) {
							LR_X = 0;
						} else if (LR_X > BMP_WIDTH) {
							LR_X = BMP_WIDTH;
						}
						
						if (UL_Y < 0) {
							UL_Y = 0;
						} else if (UL_Y > BMP_HEIGHT) {
							UL_Y = BMP_HEIGHT;
						}
						
						if (LR_Y < 0) {
							LR_Y = 0;
						} else if (LR_Y > BMP_HEIGHT) {
							LR_Y = BMP_HEIGHT;
						}
						
						final int SUB_WIDTH = LR_X - UL_X;
						final int SUB_HEIGHT = LR_Y - UL_Y;
						
						if (UL_X != LR_X && UL_Y != LR_Y) {
							Bitmap subBmp = null;
							
							try {
								subBmp = Bitmap.createBitmap(target, UL_X, UL_Y, SUB_WIDTH, SUB_HEIGHT);
								subImg = subBmp.copy(Bitmap.Config.ARGB_8888, true);
							} catch (OutOfMemoryError exception) {
								// subImg stays null
							} finally {
								if (subBmp != null) subBmp.recycle();
							}
							
							if (subImg != null) {
								// clear everything outside the lasso in the copy
								Path p = new Path();
								this.lassoPath.offset(-UL_X, -UL_Y, p);
								p.setFillType(Path.FillType.INVERSE_WINDING);
								
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								paint.setStyle(Paint.Style.FILL);
								paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
								
								Canvas canvas = new Canvas(subImg);
								canvas.drawPath(p, paint);
								
								if (cutMode) {
									// cut the lasso area out of the target
									this.constraints.commitTool();
									canvas = new Canvas(target);
									canvas.drawPath(this.lassoPath, paint);
									this.constraints.translateProject(UL_X, UL_Y, LR_X, LR_Y);
								}
								
								int previewX = (UL_X + LR_X) / 2;
								int previewY = (UL_Y + LR_Y) / 2;
								this.exportBitmap(subImg, previewX, previewY);
							}
						}
						
						// Set back even when nothing was copied, so the next drag starts from
						// idle.
						this.visible = true;
					}
				}
				break;
			}
		} else {
			// rectangle
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				this.visible = false;
				startX = (int) e.getX();
				startY = (int) e.getY();
			}
			// Each event during the drag updates the end corner, including the position of the
			// final ACTION_UP.
			if (!this.visible) {
				endX = (int) e.getX();
				endY = (int) e.getY();
				
				if (e.getAction() == MotionEvent.ACTION_UP) {
					Bitmap subImg = null;
					
					// Orders the corners so a drag in any direction gives left <= right and top <=
					// bottom.
					int UL_X = Math.min(endX, startX);
					int LR_X = Math.max(endX, startX);
					
					int UL_Y = Math.min(endY, startY);
					int LR_Y = Math.max(endY, startY);
					
					final int BMP_WIDTH = target.getWidth();
					final int BMP_HEIGHT = target.getHeight();
					
					// clamp to the bitmap
					if (UL_X < 0) {
						UL_X = 0;
					} else if (UL_X > BMP_WIDTH) {
						UL_X = BMP_WIDTH;
					}
					
					if (LR_X < 0) {
						LR_X = 0;
					} else if (LR_X > BMP_WIDTH) {
						LR_X = BMP_WIDTH;
					}
					
					if (UL_Y < 0) {
						UL_Y = 0;
					} else if (UL_Y > BMP_HEIGHT) {
						UL_Y = BMP_HEIGHT;
					}
					
					if (LR_Y < 0) {
						LR_Y = 0;
					} else if (LR_Y > BMP_HEIGHT) {
						LR_Y = BMP_HEIGHT;
					}
					
					final int SUB_WIDTH = LR_X - UL_X;
					final int SUB_HEIGHT = LR_Y - UL_Y;
					
					if (UL_X != LR_X && UL_Y != LR_Y) {
						Bitmap subBmp = null;
						
						try {
							subBmp = Bitmap.createBitmap(target, UL_X, UL_Y, SUB_WIDTH, SUB_HEIGHT);
							subImg = subBmp.copy(Bitmap.Config.ARGB_8888, true);
						} catch (OutOfMemoryError exception) {
							// subImg stays null
						} finally {
							if (subBmp != null) subBmp.recycle();
						}
						
						if (subImg != null) {
							// A rectangular copy needs no clearing outside it; only the cut erases
							// the same rectangle from the target.
							if (cutMode) {
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								paint.setStyle(Paint.Style.FILL);
								paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
								// cut the rectangle out of the target
								this.constraints.commitTool();
								Canvas canvas = new Canvas(target);
								canvas.drawRect(UL_X, UL_Y, LR_X, LR_Y, paint);
								this.constraints.translateProject(UL_X, UL_Y, LR_X, LR_Y);
							}
							
							int previewX = (UL_X + LR_X) / 2;
							int previewY = (UL_Y + LR_Y) / 2;
							this.exportBitmap(subImg, previewX, previewY);
						}
					}
					
					this.visible = true;
				}
			}
		}
		
		return true;
	}
	
	@Override
	HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		// Uses the same keys the constructor reads.
		params.put("region_style", String.valueOf(this.regionStyle));
		params.put("copy_mode", String.valueOf(this.cutMode));
		
		return params;
	}
}
