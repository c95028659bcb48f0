/*
 * Centered square of area size² x density, so density is the painted share of each cell.
 */
package util;

class SquareBrush extends BrushShape
{
    double side;

    @Override public void setSize(double density, int size)
    {
        side = Math.sqrt(size * size * density) / 2.0;
    }

    @Override
    boolean contains(double x, double y)
    {
        return ((Math.abs(x) <= side) && (Math.abs(y) <= side));
    }
}
