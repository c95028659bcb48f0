/*
 * One scanline crossing of an edge: its x and the edge direction.
 */
package util;

class Crossing
{
    double crossX;
    int direction; // 1 or -1
}
