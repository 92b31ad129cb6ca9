/*
 * 217-entry palette: transparent index 0, then all 216 mixes of red, green and blue stepping from
 * 255 down to 0 by 51, so index 1 is white and index 216 is black.
 */
package com.mathworks.beans.editors.iconeditor;

class ColorMapWeb extends ColorMap
{
    ColorMapWeb()
    {
        int[] colormap = new int[217];
        colormap[0] = 0;
        int i = 1;
        for(int red = 255; red >= 0; red = red - 51)
            for(int green = 255; green >= 0; green = green - 51)
                for(int blue = 255; blue >= 0; blue = blue - 51)
                    colormap[i++] = 0xff000000 | red << 16 | green << 8 | blue << 0;

        setColorMap(colormap, 0);
    }
}
