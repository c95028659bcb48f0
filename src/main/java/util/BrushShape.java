/*
 * Tests whether a point, relative to a grid cell center, gets painted.
 */
package util;

abstract class BrushShape
{
    double density = 0.0;

    public void setSize(double amount, int size)
    {
        this.density = amount;
    }

    abstract boolean contains(double x, double y);
}
