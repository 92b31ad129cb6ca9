package com.mathworks.toolbox.images.util;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * Makes images to draw scaled copies into.
 */
public class ImageFactory {

    private ImageFactory() {
    }

    /** A new width x height image of the same type (and colour model) as image. */
    public static BufferedImage createSameTypeBufferedImage(BufferedImage image, int width, int height) {
        int type = image.getType();
        if (type == BufferedImage.TYPE_BYTE_BINARY || type == BufferedImage.TYPE_BYTE_INDEXED
                || type == BufferedImage.TYPE_CUSTOM) {
            ColorModel cm = image.getColorModel();
            return new BufferedImage(cm, cm.createCompatibleWritableRaster(width, height),
                    cm.isAlphaPremultiplied(), null);
        }
        return new BufferedImage(width, height, type);
    }
}
