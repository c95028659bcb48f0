/*
 * Base for rules that mix a source color at a strength into an ARGB pixel.
 */
package util;

abstract class BlendMode
{
    abstract int blend(int strength, int sourceR, int sourceG, int sourceB, int destColor);
}
