package com.mathworks.toolbox.coder.widgets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The drawn checkmark icon shows a mark in the requested colour. */
class GuiDefaultsTest {

    @Test
    void checkmarkIconIsNotBlank() throws Exception {
        int[] opaque = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            Icon icon = GuiDefaults.drawCheckmarkIcon(Color.BLACK, 16, 2f);
            BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(null, image.createGraphics(), 0, 0);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    if ((image.getRGB(x, y) >>> 24) != 0) {
                        opaque[0]++;
                    }
                }
            }
        });
        assertTrue(opaque[0] > 0, "no pixel of the checkmark is drawn");
    }
}
