package jp.gr.java_conf.syou.raviolipaint_2;

/**
 * Container class for control points defining a Bezier curve.
 */
class ControlPoint {

  /** アンカー座標 */
  float anchorX, anchorY;

  /** ドラッグモード */
  int dragMode = 3; // 0=anchor, 1=in handle, 2=out handle, 3=both handles
  /** 進入ハンドル座標 */
  float inX, inY;
  /** 退出ハンドル座標 */
  float outX, outY;

  /**
   * Constructor
   * @param ax anchor x
   * @param ay anchor y
   * @param ix in handle x
   * @param iy in handle y
   * @param ox out handle x
   * @param oy out handle y
   */
  public ControlPoint(float ax, float ay, float ix, float iy, float ox, float oy) {
    anchorX = ax;
    anchorY = ay;
    inX = ix;
    inY = iy;
    outX = ox;
    outY = oy;
  } // ControlPoint()

  public void move(float x, float y) {
    // dragMode is set by the latest hitTest and is -1 when that test missed.
    switch (dragMode){
      case 0: //anchor
        // Dragging the anchor moves both handles by the same delta, keeping their offsets.
        inX += x - anchorX;
        inY += y - anchorY;
        outX += x - anchorX;
        outY += y - anchorY;
        anchorX = x;
        anchorY = y;
        break;
      case 1: //in flag
        inX = x;
        inY = y;
        break;
      case 2: //out flag
        outX = x;
        outY = y;
        break;
      case 3: //both flags
        float dx = x - anchorX;
        float dy = y - anchorY;
        // The in handle mirrors the out handle through the anchor, so the curve stays smooth at
        // this point.
        inX = anchorX - dx;
        inY = anchorY - dy;
        outX = anchorX + dx;
        outY = anchorY + dy;
      default:
        break;
    }
  }

  public boolean hitTest(float x, float y, float threshold) {
    // Handles are tested before the anchor; a fresh point has all three at one spot, so a touch on
    // it grabs the in handle.
    dragMode = -1;
    if (Math.abs(x - inX) <= threshold && Math.abs(y - inY) <= threshold) dragMode = 1;
    else if (Math.abs(x - outX) <= threshold && Math.abs(y - outY) <= threshold) dragMode = 2;
    else if (Math.abs(x - anchorX) <= threshold && Math.abs(y - anchorY) <= threshold) dragMode = 0;
    return dragMode != -1;
  }

  public void translate(float dx, float dy) {
    anchorX += dx;
    anchorY += dy;
    inX += dx;
    inY += dy;
    outX += dx;
    outY += dy;
  }
} // class ControlPoint
