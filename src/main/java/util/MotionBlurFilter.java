/*
 * Blurs along one direction by building a square convolution kernel on each apply and passing it
 * to Native.Convolution. Radius and angle are static fields edited by two seekbar listeners. The
 * kernel weights each cell by its distance to a line segment through the center, found with
 * closestPoint, and then normalizes the weights.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.AppUtils;
import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class MotionBlurFilter extends Filter {
  static int radius = 1;
  static int angle = 0;

  public MotionBlurFilter () {}

  // Point of the segment beg-end nearest to p
  private static DoublePoint closestPoint (DoublePoint beg, DoublePoint end, DoublePoint p) {
    DoublePoint u = new DoublePoint(end.x - beg.x, end.y - beg.y);
    DoublePoint v = new DoublePoint(p.x - beg.x, p.y - beg.y);
    // This is the projection parameter of p onto the segment, 0 at beg and 1 at end; values
    // outside that range are clamped to the endpoints.
    double scalar =
      (u.x * v.x + u.y * v.y) / (u.x * u.x + u.y * u.y);
    if (scalar <= 0.0) {
      return beg;
    } else
    if (scalar >= 1.0) {
      return end;
    } else {
      return new DoublePoint(beg.x + u.x * scalar, beg.y + u.y * scalar);
    }
  }
  
  @Override
  public String getTitle (Context context) {
    return context.getString(R.string.filter_motionblur);
  }

  @Override
  public void buildOptions (LinearLayout layout, Context context) {
    if (context == null) return;

    CustomSeekbar seekbar = new CustomSeekbar(context, null);
    seekbar.configure(context.getString(R.string.arg_radius), "", -1, 4, radius);
    seekbar.setListener(new MotionBlurRadiusListener(this));
    layout.addView(seekbar);

    seekbar = new CustomSeekbar(context, null);
    seekbar.configure(context.getString(R.string.arg_angle), "", 0, 180, angle);
    seekbar.setListener(new MotionBlurAngleListener(this));
    layout.addView(seekbar);
  }
  
  @Override
  public boolean apply (int width, int height, int colors[], int bgColor) {
    // Radius 1 gives a 3x3 kernel.
    int size = radius * 2 + 1;
    float[] kernel = new float[size * size];
    double r = AppUtils.degreesToRadians(angle);
    // Half the kernel's diagonal, so the segment reaches the corners at any angle; radius 1 gives
    // 3*0.707=2.121.
    double length = size * 1.414 * 0.5;
    DoublePoint beg = new DoublePoint(-length * Math.cos(r), -length * Math.sin(r));
    DoublePoint end = new DoublePoint(Math.cos(r) * length, Math.sin(r) * length);
    DoublePoint p = new DoublePoint(0.0, 0.0);
    float sum = 0.0f;
    for (int y = -radius; y <= radius; ++y) {
      for (int x = -radius; x <= radius; ++x) {
        p.x = x;
        p.y = y;
        DoublePoint q = closestPoint(beg, end, p);
        // The weight is 1 minus the distance to the segment, floored at 0. With radius 1 and r =
        // 0, each middle-row cell scores 1 and the outer rows, one unit away, score 0.
        float d =
          Math.max(1.0f -
                   (float) Math.sqrt(
                     (p.x - q.x) * (p.x - q.x) + (p.y - q.y) * (p.y - q.y)), 0.0f);
        kernel[x + radius + (y + radius) * size] = d;
        sum += d;
      }
    }
    // Scales the weights to sum to 1, so three 1s become 1/3 each; an all-zero kernel is left as
    // is, which avoids dividing by zero.
    if (sum > 0.0f) {
      sum = 1.0f / sum;
      for (int y = -radius; y <= radius; ++y) {
        for (int x = -radius; x <= radius; ++x) {
          kernel[x + radius + (y + radius) * size] *= sum;
        }
      }
    }
    return Native.Convolution(width, height, colors, kernel, radius, 0) == 0;
  }

  @Override
  public int getExtent () {
    return radius;
  }

  @Override
  public boolean isEnabled () {
    return true;
  }
}
