/*
 * Click handler that draws the text tool's current text onto the project's layer -1 bitmap and
 * reports the changed area. It commits the active tool first. It then draws the text through the
 * tool's settings inside its four bounds, using the controller's color and the tool's blend mode.
 * Finally it passes the changed rectangle to the controller and redraws the screen.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

class ApplyClickListener implements View.OnClickListener {

    final TextTool owner;

    ApplyClickListener(TextTool editor) {
        owner = editor;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = owner.controller.getActivity();
        if (activity != null) {
            owner.controller.commitTool();
            Project p = activity.getProject();
            // Stays all zero when there is no project or drawText returns false, so
            // translateProject still runs but receives an empty rectangle.
            final int[] rect = new int[4];
            if (p != null) {
                Bitmap bitmap = p.getLayer(-1).getBitmap();
                Canvas canvas = new Canvas(bitmap);
                if (owner.settings.drawText(canvas, owner.bounds[0], owner.bounds[1], owner.bounds[2], owner.bounds[3], 1.0f, owner.controller.getColor(), owner.blendMode)) {
                    // Pads the bounds by the line width on every side, and rounds and grows right
                    // and bottom by one; e.g. a right bound of 100.2 with width 2 gives (int)102.7
                    // + 1 = 103.
                    rect[0] = (int) (owner.bounds[0] - owner.settings.getLineWidth());
                    rect[1] = (int) (owner.bounds[1] - owner.settings.getLineWidth());
                    rect[2] = (int) (owner.bounds[2] + owner.settings.getLineWidth() + 0.5f) + 1;
                    rect[3] = (int) (owner.bounds[3] + owner.settings.getLineWidth() + 0.5f) + 1;
                }
            }
            owner.controller.translateProject(rect[0], rect[1], rect[2], rect[3]);
            activity.redrawScreen();
        }
    }
}
