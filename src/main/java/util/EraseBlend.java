/*
 * Lowers the destination alpha in proportion to the strength while keeping its color. Strength 255
 * leaves a fully transparent pixel. Strength 128 leaves an opaque pixel at alpha 127 with its
 * color unchanged.
 */
package util;

import android.graphics.Color;

class EraseBlend extends BlendMode
{
    @Override
    int blend(int strength, int sourceR, int sourceG, int sourceB, int destColor)
    {
        // 0.003921569 is 1/255, mapping 0..255 onto 0..1.
        float sa = strength * 0.003921569f;
        float da = Color.alpha(destColor) * 0.003921569f;
        float dpr = da * Color.red(destColor);
        float dpg = da * Color.green(destColor);
        float dpb = da * Color.blue(destColor);
        da *= 1.0f - sa; // remaining alpha after erasing
        int destA = Math.round(255.0f * da);
        int destR = 0;
        int destG = 0;
        int destB = 0;
        // Guards the division; a fully erased pixel stays black.
        if (da > 0)
        {
            destR = Math.round(((1.0f - sa) * dpr) / da);
            destG = Math.round(((1.0f - sa) * dpg) / da);
            destB = Math.round(((1.0f - sa) * dpb) / da);
        }
        return Color.argb(destA, destR, destG, destB);
    }
}
