/*
 * An HSV colour picker made of a hue and saturation wheel next to a vertical value bar. The
 * current colour is held as hue, saturation and value, and setColor splits an ARGB colour into
 * them. onSizeChanged sizes the wheel and builds the shaders that onDraw paints. onTouchEvent
 * rewrites the components from the finger position and reports each new colour to the
 * ColorListener. The value bar's gradient depends on hue, saturation and radius, so it is rebuilt
 * whenever any of them changes.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View
{
    /**
     * The stops are spread evenly round the sweep, 60 degrees apart, matching HSV hue; red appears
     * at both ends to close the circle.
     */
    int[] hueColors = new int[]{0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000};
    private Paint fillPaint;
    private Paint strokePaint;
    private ColorListener listener;
    private int color;
    private float hue = 0;
    private float saturation = 1;
    private float value = 1;
    private float centerX = 0, centerY = 0, radius = 0;
    private RectF valueBar = new RectF(0, 0, 0, 0);
    private Shader radialShader, hueShader, valueShader;
    boolean touchingHue = false;
    private boolean touchingValue = false;

    public ColorPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(2);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(0xff888888);
        // setColor forces full alpha, so this starts the picker at opaque white: hue 0, saturation
        // 0, value 1.
        setColor(0x00ffffff);
    }

    private void updateValueShader()
    {
        float[] bottomColor = new float[]{hue, saturation, 0};
        float[] topColor = new float[]{hue, saturation, 1};
        // The gradient runs from the top of the bar at y = -radius, at full value, to the bottom
        // at y = radius, at value 0, in the wheel-centred coordinates that onDraw uses.
        valueShader = new LinearGradient(radius, -radius, radius, radius,
            Color.HSVToColor(topColor), Color.HSVToColor(bottomColor), Shader.TileMode.CLAMP);
    }

    public void setColor(int __color)
    {
        color = Color.argb(0xff, Color.red(__color), Color.green(__color), Color.blue(__color));
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        updateValueShader();
        invalidate();
    }

    @Override
    public void onDraw(Canvas __canvas)
    {
        __canvas.save();
        __canvas.translate(centerX, centerY);
        fillPaint.setShader(hueShader);
        __canvas.drawCircle(0, 0, radius, fillPaint);
        // Opaque white at the centre fading to transparent white at the rim lightens the hue sweep
        // towards the centre, matching saturation = distance / radius.
        fillPaint.setShader(radialShader);
        __canvas.drawCircle(0, 0, radius, fillPaint);
        __canvas.drawCircle(0, 0, radius, strokePaint);
        // The marker sits at angle hue and distance saturation * radius; with y pointing down, hue
        // 90 lands straight below the centre.
        __canvas.drawCircle(
            (float) (Math.cos(hue * Math.PI / 180) * saturation * radius),
            (float) (Math.sin(hue * Math.PI / 180) * saturation * radius),
            5,
            strokePaint);
        fillPaint.setShader(valueShader);
        __canvas.drawRect(valueBar, fillPaint);
        __canvas.drawRect(valueBar, strokePaint);
        // Value markers sit on both sides of the bar: value 1 puts them at the top edge and 0 at
        // the bottom.
        __canvas.drawCircle(valueBar.left - 4, -radius + (1 - value) * radius * 2 - 2, 4, strokePaint);
        __canvas.drawCircle(valueBar.right + 4, -radius + (1 - value) * radius * 2 - 2, 4, strokePaint);
        __canvas.restore();
        fillPaint.setShader(null);
        fillPaint.setColor(color);
    }

    @Override
    public void onSizeChanged(int __w, int __h, int __oldw, int __oldh)
    {
        super.onSizeChanged(__w, __h, __oldw, __oldh);
        centerX = __w * 0.45f;
        centerY = __h * 0.50f;
        radius = __w * 0.35f;
        // The bar sits to the right in the wheel's translated space and spans the wheel's height.
        valueBar.set(__w * 0.42f, -radius, __w * 0.525f, radius);
        hueShader = new SweepGradient(0, 0, hueColors, null);
        radialShader = new RadialGradient(0, 0, radius, 0xffffffff, 0xffffff, Shader.TileMode.CLAMP);
        updateValueShader();
    }

    @Override
    public boolean onTouchEvent(MotionEvent __event)
    {
        float x = __event.getX();
        float y = __event.getY();
        x -= centerX;
        y -= centerY;
        float distance = (float) Math.sqrt(x * x + y * y);

        switch (__event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchingHue = false;
                touchingValue = false;
                // Touches within 1.2 radii count as the wheel, so a touch just outside the rim
                // still gives full saturation.
                if (distance < radius * 1.2f)
                {
                    touchingHue = true;
                }
                else
                {
                    if (x > radius * 1.2f && y < radius * 1.2f)
                    {
                        touchingValue = true;
                    }
                }
                if (touchingHue)
                {
                    // atan2 of the negated offsets, shifted by 180, gives 0 to 360 degrees,
                    // truncated to whole degrees and capped at 359. A touch straight below the
                    // centre gives atan2(-y, 0) = -90, so hue 90.
                    hue = (int) (Math.atan2(-y, -x) * 180 / Math.PI) + 180;
                    hue = Math.min(359, Math.max(0, hue));
                    saturation = Math.min(1, Math.max(0, distance / radius));
                    updateValueShader();
                    color = Color.HSVToColor(new float[]{hue, saturation, value});
                }
                if (touchingValue)
                {
                    // Maps the bar's top (y = -radius) to 1 and its bottom to 0; a touch level
                    // with the centre gives 0.5.
                    value = 1.0f - (radius + y) / (radius * 2);
                    value = Math.min(1, Math.max(0, value));
                    color = Color.HSVToColor(new float[]{hue, saturation, value});
                }
                if (touchingHue || touchingValue)
                {
                    if (listener != null)
                    {
                        listener.onColorChanged(color, 0);
                    }
                }
                // ACTION_MOVE と同じ処理をもう一度行う
            case MotionEvent.ACTION_MOVE:
                // Also reached from ACTION_DOWN, so a first touch notifies the listener twice with
                // the same colour.
                if (touchingHue)
                {
                    hue = (int) (Math.atan2(-y, -x) * 180 / Math.PI) + 180;
                    hue = Math.min(359, Math.max(0, hue));
                    saturation = Math.min(1, Math.max(0, distance / radius));
                    updateValueShader();
                    color = Color.HSVToColor(new float[]{hue, saturation, value});
                }
                if (touchingValue)
                {
                    value = 1.0f - (radius + y) / (radius * 2);
                    value = Math.min(1, Math.max(0, value));
                    color = Color.HSVToColor(new float[]{hue, saturation, value});
                }
                if (touchingHue || touchingValue)
                {
                    if (listener != null)
                    {
                        listener.onColorChanged(color, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ending the drag stops later moves from changing the colour until a new down.
                touchingValue = false;
                touchingHue = false;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void setListener(ColorListener __colorListener)
    {
        listener = __colorListener;
    }
}
