/*
 * Draws the region found by a flood fill onto the project's layer using the owning
 * BucketFillTool's current settings, then passes the painted bounds to translateProject and
 * redraws the screen. commitTool is called before any pixels change.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Region;

class BucketFillCallback implements FloodFill.FillCallback {
	final BucketFillTool owner;
	
	BucketFillCallback(BucketFillTool owner) {
		this.owner = owner;
	}
	
	@Override
	public void onStart() {}
	
	// Paints the filled region onto the project layer with the tool's settings and refreshes the screen.
	@Override
	public void onRegionFilled(Region filledRegion) {
		if (filledRegion != null) {
			// drawFill writes the painted bounds into these four entries. If the project is null
			// they stay zero, and translateProject still receives 0, 0, 0, 0.
			int drawedBounds[] = new int[4];
			final MainActivity activity = this.owner.constraints.getActivity();
			if (activity != null) {
				this.owner.constraints.commitTool();
				
				Project project = activity.getProject();
				if (project != null) {
					final int BMP_WIDTH = project.width;
					final int BMP_HEIGHT = project.height;
					
					Bitmap target = project.getLayer(-1).getBitmap();
					// Clips the region to the canvas so the boundary path stays inside the bitmap;
					// for a 640x480 project, any part past x=640 or y=480 is dropped.
					filledRegion.op(0, 0, BMP_WIDTH, BMP_HEIGHT, Region.Op.INTERSECT);
					Path p = filledRegion.getBoundaryPath();
					
					FillTool.drawFill(p, target, this.owner.externalBitmap,
							this.owner.fillMode, this.owner.gradient, this.owner.constraints.getColor(),
							this.owner.constraints.getBackgroundColor(), this.owner.alpha, this.owner.alpha2,
							this.owner.angle, this.owner.blendMode, drawedBounds);
				}
				this.owner.constraints.translateProject(drawedBounds[0], drawedBounds[1],
														drawedBounds[2], drawedBounds[3]);
				activity.redrawScreen();
			}
		}
		
	}
}
