package util;

/**
 * Mutable point; apply reuses one instance for each kernel cell.
 */
class Point2 {
  double x, y;

  public Point2 (double x, double y) {
    this.x = x;
    this.y = y;
  }
}
