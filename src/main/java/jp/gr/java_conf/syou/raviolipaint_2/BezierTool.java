package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <code>BezierTool</code>
 * ベジェ曲線描画ツール
 */
public class BezierTool extends BaseTool {

  /** パス線のPaint */
  private Paint                 paint          = new Paint(Paint.ANTI_ALIAS_FLAG);
  /** パス線Path */
  private Path                  path           = new Path();
  /** パスのPathMeasure */
  private PathMeasure           pathMeasure    = new PathMeasure();
  /** 位置座標 */
  private float[]               position       = new float[2];
  /** 次の位置座標 */
  private float[]               tangent        = new float[2];
  /** ハンドルの半径(px) */
  public final float            handleRadius;
  /** ボタンのサイズ(px) */
  public final float            unit;
  /** 進入線の長さ */
  public int                    enterLength    = 0;
  /** 退出線の長さ */
  public int                    withoutLength  = 0;
  /** 長さ文字列 */
  private final String          enterLabel;
  private final String          withoutLabel;
  /** 線の長さを表示するか */
  public boolean                showLengths    = false;
  /** パス座標の Array */
  private ArrayList<ControlPoint> points         = new ArrayList<>();
  /** ツールのモード */
  private int                   mode           = 0;
  /** アクティブなボタン */
  public int                    activeButton   = -1;
  /** 座標配列の最大長 */
  private final int             maxPoints      = 100;
  /** 選択中の点のインデックス */
  private int                   selectedPoint  = -1;
  /** 指が離れている状態 */
  private boolean               released       = true;
  /** 座標が追加された状態 */
  private boolean               pendingAdd     = false;
  /** 前回の指のX座標 */
  private float                 lastX;
  /** 前回の指のY座標 */
  private float                 lastY;
  private int toolbarX, toolbarY;
  RectF arcBounds = new RectF();
  
  /**
   * コンストラクタ
   * @param s Screen
   */
  public BezierTool(Screen s) {
    super(s);
    Context context = s.getContext();
    handleRadius = AppUtils.dpToPixelsRounded(16f, context);
    unit = AppUtils.dpToPixelsRounded(48f, context);
    enterLabel = context.getString(R.string.length_enter);
    withoutLabel = context.getString(R.string.length_without);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2f);
    toolbarX = AppUtils.dpToPixelsRounded(72f, s.getContext());
    toolbarY = AppUtils.dpToPixelsRounded(4f, s.getContext());
  } // BezierTool()
  
  /**
   * Returns the index of a touch point located at (x,y) within a neighborhood of
   * size z.
   *
   * @param x
   *          the x coordinate of the point (or finger press)
   * @param y
   *          the y coordinate of the point (or finger press)
   * @param z
   *          threshold distance within which a point must be to the (x,y)
   * @return the index of the point that is being manipulated, or -1 if no point is selected
   */
  private int findPoint(float x, float y, float z) {
    
    for (int n = 0; n < points.size(); n++) {
      if (points.get(n).hitTest(x, y, z)) {
        return n;
      }
    }
    return -1;
  } // findPoint()

  /** @see jp.gr.java_conf.syou.raviolipaint_2.BaseTool#drawBitmap(android.graphics.Bitmap, int, int, float) */
  @Override
  public void drawBitmap(Bitmap b, int dx, int dy, float z) {
  } // drawBitmap()

  /** @see jp.gr.java_conf.syou.raviolipaint_2.BaseTool#reset() */
  @Override
  public void reset() {
    
    // Only the last point can be pending, because additions always append; removing it also clears
    // the selection so selectedPoint never points past the end.
    if (pendingAdd && points.size() > 0) {
      points.remove(points.size() - 1); // last point added is removed since it wasn't moved
      selectedPoint = -1;
    }
    released = true;
    pendingAdd = false;
  } // reset

  /**
   * This method handles touch events used to edit the Bezier path.
   *
   * The event type returned by MotionEvent.getAction() is one of
   * MotionEvent.ACTION_UP, ACTION_DOWN, or ACTION_MOVE.
   *
   * If a new point is to be added to the end of the curve, we need to track that.
   *
   * Relative movements across the screen may move originating control points,
   * depending on the setting of mode.
   *
   * @param e
   *          the touch event coordinates and event type
   * @param zf
   *          the current screen scale factor
   */
  @Override
  public void handleTouchMove(MotionEvent e, float zf) {

    float x = e.getX();
    float y = e.getY();

    switch (e.getAction()) {

      case MotionEvent.ACTION_DOWN:
        released = false;
        lastX = x;
        lastY = y;

        // Use screen scale to estimate the radius around the point
        // that a finger press must lie for a hit to occur
        float ra = handleRadius * 1.0f / zf;
        // findPoint also sets dragMode on the point it hits, which decides later how move()
        // reshapes that point.
        selectedPoint = findPoint(x, y, ra);

        switch (mode) {

          // Touching where there is no control point adds one
          case 0:
            if (selectedPoint == -1 && points.size() < maxPoints) {
              // A new point starts with both handles on the anchor; its dragMode keeps the
              // constructor default of 3, so the drag that follows pulls the handles out
              // symmetrically instead of moving the anchor.
              points.add(new ControlPoint(x, y, x, y, x, y));
              selectedPoint = points.size() - 1;
              // pendingAdd lets reset() remove this point again if the gesture is cancelled before
              // ACTION_UP.
              pendingAdd = true;
            }
            break;

          // Delete mode
          case 1:
            // After a deletion selectedPoint is -1, so later ACTION_MOVE events in delete mode
            // move nothing.
            if (selectedPoint >= 0 && selectedPoint < points.size()) {
              points.remove(selectedPoint);
              selectedPoint = -1;
            }
            break;

          case 2:
            break;

          default:
            // An unknown mode selects nothing, so a drag has no effect.
            selectedPoint = -1;
            break;
        }

        lastX = x;
        lastY = y;
        break;

      case MotionEvent.ACTION_UP:
        selectedPoint = -1;
        released = true;
        pendingAdd = false;
        break;

      case MotionEvent.ACTION_MOVE:

        if (!released) {

          switch (mode) {

            default:
              // Add/edit mode (in delete mode no point stays selected)

              if (selectedPoint > -1 && selectedPoint < points.size()) {
                (points.get(selectedPoint)).move(x, y);
              }
              break;

            case 2:

              // Translate mode

              if (selectedPoint > -1 && selectedPoint < points.size()) {
                ControlPoint p = points.get(selectedPoint);
                // The delta uses lastX/lastY from the previous event; these are refreshed at the
                // end of every event, so each move shifts by one step only.
                p.translate(x - lastX, y - lastY);
              } else {
                // translate entire path

                Iterator<ControlPoint> itr = points.iterator();
                // With no point hit, every point including its handles is shifted by the same
                // delta, which keeps the curve's shape.
                while (itr.hasNext()) {
                  ControlPoint p = itr.next();
                  p.translate(x - lastX, y - lastY);
                }
              }
              break;
          } // switch
        }
        break;
    } // switch

    // This runs for every action, so lastX/lastY always hold the coordinates of the latest event.
    lastX = x;
    lastY = y;
  } // handleTouchMove

  /**
   * Switch between modes
   *
   * @param m
   *          add (0), delete (1), or translate (2)
   */
  public void setMode(int m) {
    // Values outside 0..2 fall back to add mode, for example setMode(5) gives mode 0.
    mode = m;
    if (mode < 0 || mode > 2)
      mode = 0;
  } // setMode

  /**
   * Draws the curve and control points onto the Canvas object.
   *
   * Each control point has an anchor point with an 'in' handle and an 'out' handle.
   * Each curve segment runs from the anchor of the previous point to the anchor of the
   * current point, using the previous point's 'out' handle and the current point's 'in'
   * handle as its control points.
   *
   * We handle (x,y) coordinates of the canvas by first scaling by sC, then offsetting
   * by (dx,dy), then scaling by a factor z.
   *
   * @param canvas
   *          the Canvas for drawing operations
   * @param dx
   *          x-offset of canvas
   * @param dy
   *          y-offset of canvas
   * @param sC
   *          scale applied to the point coordinates before offsetting
   * @param z
   *          zoom factor of canvas
   */
  @Override
  public void drawOverlay(Canvas canvas, int dx, int dy, float sC, float z) {

    path.reset();

    if (points.size() > 0) {
      ControlPoint pt1 = points.get(0);
      path.moveTo((pt1.anchorX * sC + dx) * z, (pt1.anchorY * sC + dy) * z);

      float vx = (pt1.anchorX * sC + dx) * z; // x-vertex
      float vy = (pt1.anchorY * sC + dy) * z; // y-vertex

      // For the first point, ix/iy hold the out handle and ox/oy the in handle, the reverse of the
      // names used in the loop below; both handles are drawn, so the picture is the same.
      float ix = (pt1.outX * sC + dx) * z;
      float iy = (pt1.outY * sC + dy) * z;
      float ox = (pt1.inX * sC + dx) * z;
      float oy = (pt1.inY * sC + dy) * z;

      // easier to distinguish between handles if these first few segments are drawn in this colour
      paint.setColor(Color.WHITE);
      paint.setStrokeWidth(2f);

      // Each shape is drawn twice, wide white and then thin black or blue, so handles stay visible
      // on both dark and light images.
      canvas.drawCircle((pt1.anchorX * sC + dx) * z, (pt1.anchorY * sC + dy) * z, handleRadius, paint);
      canvas.drawLine(ox, oy, vx, vy, paint);
      canvas.drawLine(ix, iy, vx, vy, paint);
      canvas.drawRect(ox - handleRadius, oy - handleRadius, ox + handleRadius, oy
          + handleRadius, paint);
      canvas.drawRect(ix - handleRadius, iy - handleRadius, ix + handleRadius, iy
          + handleRadius,  paint);

      paint.setColor(Color.BLACK);
      paint.setStrokeWidth(1f);

      canvas.drawCircle((pt1.anchorX * sC + dx) * z, (pt1.anchorY * sC + dy) * z, handleRadius, paint);
      paint.setColor(Color.BLUE);
      canvas.drawLine(ox, oy, vx, vy, paint);
      canvas.drawLine(ix, iy, vx, vy, paint);
      canvas.drawRect(ox - handleRadius, oy - handleRadius, ox + handleRadius, oy
          + handleRadius, paint);
      canvas.drawRect(ix - handleRadius, iy - handleRadius, ix + handleRadius, iy
          + handleRadius, paint);

      // Segment q runs from point q-1 to point q, using the previous out handle and the current in
      // handle, the same pairing as buildPath() but in screen coordinates.
      for (int q = 1; q < points.size(); q++) {
        ControlPoint p1 = points.get(q - 1);
        ControlPoint p2 = points.get(q);
        // Change coords of vertex of previous curve
        vx = (p1.anchorX * sC + dx) * z;
        vy = (p1.anchorY * sC + dy) * z;
        // Compute location of endpoint of the current curve
        float newX = (p2.anchorX * sC + dx) * z;
        float newY = (p2.anchorY * sC + dy) * z;
        // Compute coords of the outward handle of the previous point
        ox = (p1.outX * sC + dx) * z;
        oy = (p1.outY * sC + dy) * z;
        // Compute coords of the inward handle of the current point
        ix = (p2.inX * sC + dx) * z;
        iy = (p2.inY * sC + dy) * z;
        // Draw the curve segment
        path.cubicTo(ox, oy, ix, iy, newX, newY);
        // Coords where the outward pointing flag handle will go:
        float fhx = (p2.outX * sC + dx) * z;
        float fhy = (p2.outY * sC + dy) * z;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        // Draw the vertex
        canvas.drawCircle(newX, newY, handleRadius, paint);
        // Draw the flag and inward handles associated with this vertex:
        canvas.drawLine(fhx, fhy, newX, newY, paint);
        canvas.drawLine(newX, newY, ix, iy, paint);
        canvas.drawRect(fhx - handleRadius, fhy - handleRadius, fhx + handleRadius, fhy
            + handleRadius, paint);
        canvas.drawRect(ix - handleRadius, iy - handleRadius, ix + handleRadius, iy
            + handleRadius, paint);

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1f);
        // Draw the vertex
        canvas.drawCircle(newX, newY, handleRadius, paint);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(1f);
        // Draw the flag and inward handles associated with this vertex:
        canvas.drawLine(fhx, fhy, newX, newY, paint);
        canvas.drawLine(newX, newY, ix, iy, paint);
        canvas.drawRect(fhx - handleRadius, fhy - handleRadius, fhx + handleRadius, fhy
            + handleRadius, paint);
        canvas.drawRect(ix - handleRadius, iy - handleRadius, ix + handleRadius, iy
            + handleRadius, paint);
      }

      // Sample the path and draw it as short segments
      pathMeasure.setPath(path, false);
      float pathLength = pathMeasure.getLength();
      // Canvas dimension for ruling out lines not in view
      int cw = canvas.getWidth();
      int ch = canvas.getHeight();
      int samplingSpace = 10;

      // An empty or single-point path has length 0, so this loop does not run.
      for (float pos = 0; pos < pathLength; pos += samplingSpace) {
        pathMeasure.getPosTan(pos, position, null);
        float nextPos = pos + samplingSpace;
        if (nextPos > pathLength) {
          nextPos = pathLength;
        }
        pathMeasure.getPosTan(nextPos, tangent, null);
        // Ignore if these two points off screen
        if (0 <= Math.max(position[0], tangent[0]) && Math.min(position[0], tangent[0]) < cw
            && 0 <= Math.max(position[1], tangent[1]) && Math.min(position[1], tangent[1]) < ch) {

          paint.setColor(Color.WHITE);
          paint.setStrokeWidth(2f);
          canvas.drawLine(position[0], position[1], tangent[0], tangent[1], paint);
          paint.setColor(Color.BLACK);
          paint.setStrokeWidth(1f);
          canvas.drawLine(position[0], position[1], tangent[0], tangent[1], paint);
        }
      }
      // Clearing the path means pathMeasure keeps no reference to path between frames.
      pathMeasure.setPath(null,false);
    }
  } // drawOverlay()

  @Override
  public void drawFrame(Canvas canvas, Paint linePaint, Paint tmpPaint) {
    canvas.save();
    canvas.translate(toolbarX, toolbarY);
    tmpPaint.setColor(0xcc000000);
    // The toolbar is a 4x2 grid of unit-sized cells, with two more rows for the length sliders
    // when showLengths is on.
    canvas.drawRect(0, 0, 4 * unit, 2 * unit, tmpPaint);
    if (showLengths)
      canvas.drawRect(0, 2 * unit, 4 * unit, 4 * unit, tmpPaint);
    tmpPaint.setColor(0xcc888888);
    // The mode cell in row two lines up with buttons 7, 8 and 9 in buttonAt.
    canvas.drawRect(mode * unit, unit, (mode + 1) * unit, 2 * unit, tmpPaint);
    if (activeButton >= 0 && activeButton < 4)
      canvas.drawRect(activeButton * unit, 0, (activeButton + 1) * unit, unit, tmpPaint);
    // Button 4 is the settings cell at column 3 of the second row, not the first row.
    if (activeButton == 4)
      canvas.drawRect(3 * unit, 1 * unit, 4 * unit, 2 * unit, tmpPaint);

    // ------- draw buttons -------
    // draw check
    canvas.drawLine(.2f * unit, 0.5f * unit, .35f * unit, .75f * unit, linePaint);
    canvas.drawLine(.75f * unit, .25f * unit, .35f * unit, .75f * unit, linePaint);
    // draw X
    canvas.drawLine(1.25f * unit, .25f * unit, 1.75f * unit, .75f * unit, linePaint);
    canvas.drawLine(1.25f * unit, .75f * unit, 1.75f * unit, .25f * unit, linePaint);
    // draw settings (sliders)
    canvas.drawLine(3.2f * unit, 1.25f * unit, 3.80f * unit, 1.25f * unit, linePaint);
    canvas.drawLine(3.2f * unit, 1.50f * unit, 3.80f * unit, 1.50f * unit, linePaint);
    canvas.drawLine(3.2f * unit, 1.75f * unit, 3.80f * unit, 1.75f * unit, linePaint);
    canvas.drawCircle(3.65f * unit, 1.25f * unit, 4f, linePaint);
    canvas.drawCircle(3.35f * unit, 1.50f * unit, 4f, linePaint);
    canvas.drawCircle(3.65f * unit, 1.75f * unit, 4f, linePaint);
    // draw trash
    canvas.drawLine(2.325f * unit, 0.35f * unit, 2.375f * unit, 0.75f * unit,
        linePaint);
    canvas.drawLine(2.675f * unit, 0.35f * unit, 2.625f * unit, 0.75f * unit,
        linePaint);
    canvas.drawLine(2.325f * unit, 0.35f * unit, 2.675f * unit, 0.35f * unit,
        linePaint);
    canvas.drawLine(2.375f * unit, 0.75f * unit, 2.625f * unit, 0.75f * unit,
        linePaint);
    canvas.drawLine(2.44f * unit, 0.35f * unit, 2.44f * unit, 0.75f * unit,
        linePaint);
    canvas.drawLine(2.56f * unit, 0.35f * unit, 2.56f * unit, 0.75f * unit,
        linePaint);
    canvas.drawLine(2.3f * unit, 0.25f * unit, 2.7f * unit, 0.25f * unit, linePaint);
    canvas.drawLine(2.4f * unit, 0.25f * unit - 3, 2.6f * unit,
        .25f * unit - 3, linePaint);
    // draw undo arrow
    arcBounds.set(3.25f * unit, 0.25f * unit, 3.75f * unit, 0.75f * unit);
    canvas.drawArc(arcBounds, 225f, 270f, false, linePaint);
    canvas.drawLine(3.3f * unit, 0.3f * unit, 3.45f * unit, 0.40f * unit,
        linePaint);
    canvas.drawLine(3.3f * unit, 0.3f * unit, 3.35f * unit, 0.15f * unit,
        linePaint);
    // draw move arrows
    canvas.drawLine(2.2f * unit, 1.7f * unit, 2.6f * unit, 1.7f * unit,
        linePaint);
    canvas.drawLine(2.2f * unit, 1.7f * unit, 2.4f * unit, 1.9f * unit,
        linePaint);
    canvas.drawLine(2.2f * unit, 1.7f * unit, 2.4f * unit, 1.5f * unit,
        linePaint);
    canvas.drawLine(2.4f * unit, 1.3f * unit, 2.8f * unit, 1.3f * unit,
        linePaint);
    canvas.drawLine(2.6f * unit, 1.1f * unit, 2.8f * unit, 1.3f * unit,
        linePaint);
    canvas.drawLine(2.6f * unit, 1.5f * unit, 2.8f * unit, 1.3f * unit,
        linePaint);
    // draw plus and minus
    canvas.drawLine(0.2f * unit, 1.5f * unit, 0.8f * unit, 1.5f * unit,
        linePaint);
    canvas.drawLine(0.5f * unit, 1.2f * unit, 0.5f * unit, 1.8f * unit,
        linePaint);
    canvas.drawLine(1.2f * unit, 1.5f * unit, 1.8f * unit, 1.5f * unit,
        linePaint);

    if (showLengths) {
      // draw lines and data, buttons
      canvas.drawLine(.50f * unit, 2.5f * unit, 3.50f * unit, 2.5f * unit, linePaint);
      // The knob position maps 0..100 onto the 3 units of the slider line, so a length of 50 sits
      // at 0.5u + 1.5u = 2u.
      canvas.drawCircle(unit * 3f * 0.01f * enterLength + unit * .5f, 2.5f * unit, (activeButton == 5 ? 10 : 5), linePaint);
      canvas.drawLine(.50f * unit, 3.5f * unit, 3.50f * unit, 3.5f * unit, linePaint);
      canvas.drawCircle(unit * 3f * 0.01f * withoutLength + unit * .5f, 3.5f * unit, (activeButton == 6 ? 10 : 5), linePaint);

      tmpPaint.setColor(Color.WHITE);
      canvas.drawText(enterLabel, 10, 2.25f * unit, tmpPaint);
      canvas.drawText(withoutLabel, 10, 3.25f * unit, tmpPaint);
      canvas.drawText(String.valueOf(enterLength), 3.25f * unit, 2.25f * unit, tmpPaint);
      canvas.drawText(String.valueOf(withoutLength), 3.25f * unit, 3.25f * unit, tmpPaint);
    }
    canvas.restore();
  }

  @Override
  public boolean handleTouchEvent(MotionEvent msg) {
    int action = msg.getAction();
    float x0 = msg.getX();
    float y0 = msg.getY();
    // Coordinates are moved into toolbar space so they match what drawFrame draws after its
    // translate.
    float x = x0 - toolbarX;
    float y = y0 - toolbarY;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        activeButton = buttonAt(x, y);
        if (activeButton >= 0)
          return true;
        break;
      case MotionEvent.ACTION_UP:
        if (activeButton >= 0) {
          switch (activeButton) {
            // Actions fire on ACTION_UP, and only if the finger is still on a button; 10 (off the
            // buttons) and the slider ids 5 and 6 match no case.
            case 0: screen.applyPath(buildPath(), enterLength, withoutLength); break;
            case 1: screen.resetTool(); break;
            case 2: clear(); break;
            case 3: removeLast(); break;
            case 4: showLengths = !showLengths; break;
            case 7: setMode(0); break;
            case 8: setMode(1); break;
            case 9: setMode(2); break;
          }
          activeButton = -1;
          screen.invalidate();
          return true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (activeButton == 5) {
          float diffX = x - (unit * 0.5f);
          // Slider value is the share of the 3-unit track from its 0.5u start, clamped to 0..100;
          // for example x = 2u gives (1.5/3)*100 = 50.
          enterLength = diffX > 0 ? AppUtils.clampInt((int) (diffX / (unit * 3) * 100), 0, 100) : 0;
          return true;
        } else if (activeButton == 6) {
          float diffX = x - (unit * 0.5f);
          withoutLength = diffX > 0 ? AppUtils.clampInt((int) (diffX / (unit * 3) * 100), 0, 100) : 0;
          return true;
        } else if (activeButton >= 0) {
          // Dragging between buttons moves the highlight; entering a slider row while not started
          // on it does not grab the slider.
          activeButton = buttonAt(x, y);
          if (activeButton >= 0 && activeButton != 5 && activeButton != 6)
            return true;
          // 10 keeps activeButton non-negative, so the toolbar still takes the gesture, yet it
          // matches no action on ACTION_UP.
          activeButton = 10; // finger moved off the buttons
          return true;
        }
        break;
    }
    return false; // return false by default
  } // handleTouchEvent()

  /**
   * delete last path segment
   */
  public void removeLast() {
    if (!points.isEmpty()) points.remove(points.size() - 1);
  }

  /**
   * clear all segments
   */
  public void clear() {
    points.clear();
  }

  /**
   * returns a vector path for the built shape
   * @return the built shape in Path format
   */
  public Path buildPath() {

    Path result = new Path();
    // Zero or one point has no segment, so an empty Path is returned.
    if (points.size() <= 1)
      return result;

    ControlPoint first = points.get(0);
    result.moveTo(first.anchorX, first.anchorY);
    for (int i = 1; i < points.size(); i++) {
      ControlPoint p1 = points.get(i - 1);
      ControlPoint p2 = points.get(i);
      // Points are in image coordinates here, without the sC, offset and zoom used for drawing.
      result.cubicTo(p1.outX, p1.outY, p2.inX, p2.inY, p2.anchorX, p2.anchorY);
    }
    return result;

  } // buildPath()

  /**
   * Returns which button was pressed
   * @param x x coordinate
   * @param y y coordinate
   */
  public int buttonAt(float x, float y) {
    int b = -1;
    if (x >= 0 && y >= 0) {
      if (x < unit * 4 && y < unit) {
        // Row one maps straight to buttons 0..3 by column.
        b = (int) (x / unit);
      } else if (x < unit * 4 && y < unit * 2) {
        if      (x < unit    ) b = 7;
        else if (x < unit * 2) b = 8;
        else if (x < unit * 3) b = 9;
        else if (x < unit * 4) b = 4;
      } else if (showLengths && x < unit * 4 && y < unit * 3 && y > unit * 2) {
        b = 5; // enter (first) row
      } else if (showLengths && x < unit * 4 && y < unit * 4 && y > unit * 3) {
        b = 6; // without (second) row
      }
    }
    return b;
  }
} // class BezierTool
