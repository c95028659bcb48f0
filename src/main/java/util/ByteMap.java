package util;

/**
 * Brush tip density map: width x height values, row by row, 0 = no paint to 127 = full paint.
 */
public class ByteMap
{
    public final int width;
    public final int height;
    private final byte[] data;

    public ByteMap(int width, int height, byte[] data)
    {
        this.width = width;
        this.height = height;
        // The array is kept as given. Its length is assumed to be width times height and is not
        // checked.
        this.data = data;
    }

    public byte[] toBytes()
    {
        // This returns the internal array, not a copy, so writing into it changes this map.
        return data;
    }
}
