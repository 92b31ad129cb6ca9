package com.mathworks.messageservice.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import javax.imageio.ImageIO;

/**
 * Images travel as PNG data URLs ("data:image/png;base64,...").
 */
public class ImageSerializationUtils {
    private static final String PREFIX = "data:image/png;base64,";

    private ImageSerializationUtils() {
    }

    public static String getDataUrlFromImage(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return PREFIX + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    public static BufferedImage getImageFromDataUrl(String dataUrl) {
        String data = dataUrl.substring(dataUrl.indexOf(',') + 1);
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
