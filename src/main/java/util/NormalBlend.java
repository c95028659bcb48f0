package util;

import android.graphics.Color;

/**
 * Mixes the brush into the destination color without changing its alpha; fully transparent pixels
 * become transparent black.
 */
class NormalBlend extends BlendMode
{
    @Override
    int blend(int strenth, int sourceR, int sourceG, int sourceB, int destColor)
    {
        float sa = strenth * 0.003921569f; // strength over 255
        float da = Color.alpha(destColor) * 0.003921569f;
        float spa = sa * sourceR; // add strength to color as opacity
        float spg = sa * sourceG;
        float spb = sa * sourceB;
        float dpr = da * Color.red(destColor);
        float dpg = da * Color.green(destColor);
        float dpb = da * Color.blue(destColor);
        int destA = Math.round(255.0f * da);
        int destR = 0;
        int destG = 0;
        int destB = 0;
        // Dividing by da turns the premultiplied mix back into straight color; at da 0 this
        // division is avoided.
        if (da > 0)
        {
            // get final color data by mixing the brush and the ground paint
            destR = Math.round((spa * da + (1.0f - sa) * dpr) / da);
            destG = Math.round((spg * da + (1.0f - sa) * dpg) / da);
            destB = Math.round((spb * da + (1.0f - sa) * dpb) / da);
        }
        return Color.argb(destA, destR, destG, destB);
    }
}
