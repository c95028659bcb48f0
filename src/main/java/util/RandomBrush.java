package util;

/**
 * Paints each sample with probability density, whatever its position.
 */
class RandomBrush extends BrushShape
{
    @Override
    boolean contains(double x, double y)
    {
        return (Math.random() < density);
    }
}
