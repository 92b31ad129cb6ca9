package com.mathworks.deployment.widgets;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/** Reading, scaling and writing the images a deployment target uses as its icons. */
public final class IconUtils {

    private IconUtils() {
    }

    public static BufferedImage readIconFromFile(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            throw new IOException(file + " is not an image.");
        }
        return image;
    }

    /** Writes the image as a PNG file. */
    public static void writeIconToFile(File file, BufferedImage image) throws IOException {
        if (!ImageIO.write(image, "png", file)) {
            throw new IOException("Cannot write " + file + ".");
        }
    }

    /** The image scaled smoothly to size x size pixels. */
    public static BufferedImage scaleIcon(BufferedImage image, int size) {
        BufferedImage scaled = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(image, 0, 0, size, size, null);
        g.dispose();
        return scaled;
    }
}
