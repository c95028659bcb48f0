/*
 * Disc of radius 0.7 x size x density; size 10 at density 1 gives radius 7.
 */
package util;

class CircleBrush extends BrushShape
{
    double radius;
    double rsquared;

    @Override public void setSize(double density, int size)
    {
        radius   = size * 0.70 * density;
        rsquared = radius * radius;
    }

    @Override
    boolean contains(double x, double y)
    {
        return ((x * x) + (y * y) <= rsquared);
    }
}
