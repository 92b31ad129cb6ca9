/*
 * Fixed 37-entry icon palette with index 0 as transparent: index 1 is black, then greys run from
 * white down to near black, followed by a run of colours.
 */
package com.mathworks.beans.editors.iconeditor;

class ColorMapMacIcon extends ColorMap
{
    ColorMapMacIcon()
    {
        super();
        int[] colormap = {
            0xFF000000, 0xFF000000, 0xFFFFFFFF, 0xFFEEEEEE, 
            0xFFDDDDDD, 0xFFCCCCCC, 0xFFBBBBBB, 0xFFAAAAAA, 
            0xFF999999, 0xFF888888, 0xFF777777, 0xFF666666, 
            0xFF555555, 0xFF444444, 0xFF333333, 0xFF222222, 
            0xFF111111, 0xFFFFFF00, 0xFFFFFFCC, 0xFFFFCC99, 
            0xFFCC9966, 0xFF33FF99, 0xFF00BB00, 0xFF339966, 
            0xFF336666, 0xFF99FFFF, 0xFF0099FF, 0xFF0000DD, 
            0xFF330099, 0xFFCCCCFF, 0xFF9999FF, 0xFF6666CC, 
            0xFF333366, 0xFFFF66CC, 0xFF990066, 0xFF996699, 
            0xFFDD0000, 
        };

        // Index 0 is marked transparent, and getColorValue returns black for it whatever entry 0
        // holds.
        setColorMap(colormap, 0);
    }
}
