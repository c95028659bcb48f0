/*
 * Mutable double-precision 2D point used by MotionBlurFilter's kernel geometry.
 */
package util;

class DoublePoint {
  double x, y;

  public DoublePoint (double x, double y) {
    this.x = x;
    this.y = y;
  }
}
