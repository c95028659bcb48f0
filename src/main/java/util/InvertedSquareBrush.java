/*
 * Paints everything outside a centered square of area size² x (1 − density), so density is the
 * painted share of each cell.
 */
package util;

class InvertedSquareBrush extends BrushShape
{
    double thickness;

    @Override public void setSize(double density, int size)
    {
        thickness = Math.sqrt((size * size) * (1.0 - density)) / 2.0;
    }

    @Override
    boolean contains(double x, double y)
    {
        return ((Math.abs(x) > thickness) || (Math.abs(y) > thickness));
    }
}
