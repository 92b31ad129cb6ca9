/*
 * 17-entry palette: index 0 is transparent, followed by black, white, two greys, and twelve full-
 * and half-intensity primaries and secondaries.
 */
package com.mathworks.beans.editors.iconeditor;

class ColorMapWindows16 extends ColorMap
{
    ColorMapWindows16()
    {
        super();
        int[] colormap = { 
            0xFF000000, 0xFF000000, 0xFFFFFFFF, 0xFF808080, 
            0xFFC0C0C0, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 
            0xFF00FFFF, 0xFFFF00FF, 0xFFFFFF00, 0xFF800000, 
            0xFF008000, 0xFF000080, 0xFF008080, 0xFF800080, 
            0xFF808000
        };

        setColorMap(colormap, 0);
    }
}
