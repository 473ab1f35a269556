/*
 * Stateless helpers for per-pixel effect math: a float modulo that wraps into the divisor's range,
 * ARGB blending built on lerp, a smoothstep ease and a 0..255 clamp.
 */
package com.lorrabex.photosketch.effects;

public class EffectUtils
{
    public static float mod(float x, float y)
    {

        // The int cast truncates toward zero, so a negative x leaves a negative remainder: x=-1,
        // y=3 gives (int)(-0.33)=0 and m=-1, which the next line lifts to 2.
        float m = x - (int) (x / y) * y;
        return (m < 0) ? m + y : m;

    }

    /**
     * The ratio is not clamped: 0 returns col1's channels, 1 returns col2's.
     */
    public static int mixColors(float ratio, int col1, int col2)
    {

        //split the colors into 4 channels and scale them to be between 0 and 255
        int col1alpha = (col1 >> 24) & 0xff;
        int col1red = (col1 >> 16) & 0xff;
        int col1green = (col1 >> 8) & 0xff;
        int col1blue = col1 & 0xff;

        int col2alpha = (col2 >> 24) & 0xff;
        int col2red = (col2 >> 16) & 0xff;
        int col2green = (col2 >> 8) & 0xff;
        int col2blue = col2 & 0xff;

        //interpolate each channel
        int alpha = lerp(ratio, col1alpha, col2alpha);
        int red = lerp(ratio, col1red, col2red);
        int green = lerp(ratio, col1green, col2green);
        int blue = lerp(ratio, col1blue, col2blue);

        //pack them all back into the color int
        return alpha << 24 | red << 16 | green << 8 | blue;

    }

    public static int lerp(float ratio, int a, int b)
    {

        // The cast truncates: a=10, b=20, ratio=0.25 gives 12.5, which becomes 12.
        return (int) (a + (b - a) * ratio);

    }

    public static  float smoothStep(float edge0, float edge1, float value)
    {
        float t ;
        if (value < edge0)
            t = 0.0f;
        else if (value >= edge1)
            t = 1.0f;
        else
        {
            // For edge0=0, edge1=10, value=5, t is 0.5 here and stays 0.5 after the Hermite curve.
            t = (value - edge0) / (edge1 - edge0);
            /* Hermite interpolation */
            t = t * t * (3 - 2 * t);
        }
        return t;
    }

    public static int clamp(int i)
    {
        if (i < 0) i=0;
        if (i > 255) i=255;
        return i;
    }

}
