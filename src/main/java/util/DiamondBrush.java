/*
 * Diamond brush: a point is inside when |x| + |y| is at most size x density.
 */
package util;

class DiamondBrush extends BrushShape
{
    double r;

    @Override public void setSize(double density, int size)
    {
        r = size * density;
    }

    @Override
    boolean contains(double x, double y)
    {
        return (Math.abs(x) + Math.abs(y) <= r);
    }
}
