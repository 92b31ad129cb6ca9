package com.mathworks.appmanagement.addons;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Reads the images that the app management ships with its classes. */
public class AppJarResource {

    /** The image at the class path's absolute path. */
    public BufferedImage getImage(final String path) throws IOException {
        try (InputStream in = AppJarResource.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IOException("No resource " + path);
            }
            return ImageIO.read(in);
        }
    }
}
