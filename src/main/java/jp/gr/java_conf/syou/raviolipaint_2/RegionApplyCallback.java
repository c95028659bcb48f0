package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Region;

import jp.gr.java_conf.syou.raviolipaint_2.FloodFill.FillCallback;

/**
 * Applies the bucket fill region to the project.
 */
class RegionApplyCallback implements FillCallback {
    final RegionTool owner;

    RegionApplyCallback(RegionTool owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        // No action.
    }

    @Override
    public void onRegionFilled(Region region) {
        if (region == null) {
            return;
        }
        MainActivity activity = owner.constraints.getActivity();
        if (activity == null) {
            return;
        }
        Project project = activity.getProject();
        if (project != null) {
            // Clipping to the project size keeps the fill inside the canvas.
            region.op(0, 0, project.width, project.height, Region.Op.INTERSECT);
            // Alpha is scaled to 0..255 with the same rounding as RegionTool.applyPath (100 gives 255).
            project.applyPath(region.getBoundaryPath(), owner.resolveRegionOp(), (int) (owner.alpha * 2.55 + 0.5));
        }
        // Redraw runs even when there is no project; only a null region or a null activity skips
        // it.
        activity.redrawScreen();
    }
}
