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

    /** One of the framework's icon images, by file name; an IOException where the build has no such image. */
    public static BufferedImage getIconFromResources(String name) throws IOException {
        java.net.URL url = IconUtils.class.getResource("resources/" + name);
        if (url == null) {
            throw new IOException("No icon image " + name);
        }
        return ImageIO.read(url);
    }

    /** Writes the framework's icon image (the name and its size suffix, "_24.png") to the file. */
    public static void copyResourceIconToFile(File file, String name, String suffix) throws IOException {
        writeIconToFile(file, getIconFromResources(name + suffix));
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
        return scaleIcon(image, size, size);
    }

    /** The image scaled smoothly to width x height pixels. */
    public static BufferedImage scaleIcon(BufferedImage image, int width, int height) {
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }

    /** The image with its corners rounded off (transparent outside a rounded square). */
    public static BufferedImage applyMask(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage masked = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = masked.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(new java.awt.geom.RoundRectangle2D.Float(0, 0, width, height, width / 4f, height / 4f));
        g.setComposite(java.awt.AlphaComposite.SrcIn);
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return masked;
    }

    /** The image with a grey one-pixel border, its corners rounded off where it is masked. */
    public static BufferedImage applyBorder(BufferedImage image, boolean masked) {
        BufferedImage bordered = masked ? applyMask(image) : copy(image);
        int width = bordered.getWidth();
        int height = bordered.getHeight();
        Graphics2D g = bordered.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(java.awt.Color.GRAY);
        if (masked) {
            g.draw(new java.awt.geom.RoundRectangle2D.Float(0, 0, width - 1, height - 1, width / 4f, height / 4f));
        } else {
            g.drawRect(0, 0, width - 1, height - 1);
        }
        g.dispose();
        return bordered;
    }

    private static BufferedImage copy(BufferedImage image) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return copy;
    }
}
