package com.mathworks.util;

import java.awt.image.BufferedImage;

/*
 * Stand-in for the host library class com.mathworks.util.ImageUtil (not in any part). Called
 * members only.
 */
public class ImageUtil {
    /** An image of width x height pixels from packed 0xAARRGGBB values, row by row from the top. */
    public static BufferedImage makeImage(int width, int height, int[] argb, boolean hasAlpha) {
        if (width <= 0 || height <= 0)
            return null;
        BufferedImage image = new BufferedImage(width, height,
                hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, argb, 0, width);
        return image;
    }
}
