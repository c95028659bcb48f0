/*
 * Horizontal band of height size x density in the rotated frame; x is ignored.
 */
package util;

class LineBrush extends BrushShape
{
    double halfweight;

    @Override public void setSize(double density, int size)
    {
        halfweight = size * density * 0.5;
    }

    @Override
    boolean contains(double x, double y)
    {
        return (Math.abs(y) <= halfweight);
    }
}
