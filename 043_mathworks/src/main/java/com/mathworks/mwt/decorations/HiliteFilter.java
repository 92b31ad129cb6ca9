/*
 * Image filter that recolors each pixel in one of three ways, chosen at construction. REPLACE
 * paints every pixel one fixed color and makes pixels with high red and green transparent. DISABLE
 * lightens each channel toward white. Any other mode value halves each channel. The result depends
 * only on the pixel value, never on its position.
 */
package com.mathworks.mwt.decorations;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

//=======================================================================
// Image Rendering Filter
//=======================================================================
class HiliteFilter extends RGBImageFilter
{
    //===================================================================
    // Constants
    //===================================================================
    public static final int HILITE  = 0;
    public static final int DISABLE = 1;
    public static final int REPLACE = 2;


    //===================================================================
    // Variables
    //===================================================================
    private int fHiliteHow;
    private int fColor;


    //===================================================================
    // Constructor
    //===================================================================
    /** Set replacement color */
    HiliteFilter(Color color)
    {
        // With this flag set, RGBImageFilter can run filterRGB over an indexed image's color table
        // instead of every pixel; that works because x and y are ignored.
        canFilterIndexColorModel = true;

        fHiliteHow = REPLACE;
        // The alpha byte is masked off so filterRGB can OR in each pixel's own alpha.
        fColor = (color.getRGB() & 0x00FFFFFF);
    }


    /** Set algorithm. */
    HiliteFilter(int hiliteHow)
    {
        canFilterIndexColorModel = true;
        // This constructor leaves fColor at 0, so REPLACE built this way paints black.
        fHiliteHow = hiliteHow;
    }

    
    /** Convert RGB pixel */
    public int filterRGB(int x, int y, int he)
    {
        int           newColor = he;
        int           color = fColor;
        int           red, green, blue;

        // Get RGB component
        red   = (he >> 16) & 0xFF;
        green = (he >>  8) & 0xFF;
        blue  = (he >>  0) & 0xFF;

        // Set transparent colors to preference
        if (fHiliteHow == REPLACE) {
            int alpha = (he >> 24) & 0xFF;

            // Only red and green are tested, each against 0xC0. Example: an opaque 0xFFD0D0D0
            // pixel becomes fully transparent, while 0xFF202020 keeps alpha 0xFF and takes the
            // replacement color.
            if (alpha != 0 && red > 0xC0 && green > 0xC0) {
                alpha = 0;
            }

            newColor = color | (alpha << 24);
        } 

        else if (fHiliteHow == DISABLE) {
            // Move each component halfway towards white
            newColor = (he & 0xFF000000) |
                       ((red   + ((0xFF - red)   >> 1)) << 16) |
                       ((green + ((0xFF - green) >> 1)) << 8)  |
                       ((blue  + ((0xFF - blue)  >> 1)) << 0);
        } 

        else {
            // This branch is reached for HILITE and for any unknown mode. Integer halving darkens,
            // so 0x80 becomes 0x40 and 0xFF becomes 0x7F.
            red    /= 2;
            green  /= 2;
            blue   /= 2;

            newColor = (he & 0xFF000000) |
                       (red   << 16) |
                       (green << 8)  |
                       (blue  << 0);
        }

        // DISABLE and the halving branch keep the source alpha. Example for DISABLE: a channel of
        // 0x40 becomes 0x40 + (0xBF >> 1) = 0x9F, while 0xFF stays 0xFF.
        return newColor;
    }
}
