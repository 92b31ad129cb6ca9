package com.mathworks.toolbox.matlab.guide.palette;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The layout canvas's panel: with its title on the bottom edge, the frame's top line runs along
 * the panel's top and its bottom line through the title.
 */
class PanelProxyTest {

    @Test
    void aBottomTitleLeavesTheTopLineAtTheTopAndMovesTheBottomLineUp() throws Exception {
        int[] rgb = new int[3];
        SwingUtilities.invokeAndWait(() -> {
            PanelProxy panel = new PanelProxy();
            panel.setSize(120, 80);
            panel.setBackground(Color.white);
            panel.setBorder(1, 1, Color.red, Color.blue);
            panel.setTitle("Title");
            panel.setTitlePosition(3);
            BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
            panel.paint(img.getGraphics());
            int titleHeight = img.getGraphics().getFontMetrics().getHeight();
            rgb[0] = img.getRGB(100, 0) & 0xffffff;
            rgb[1] = img.getRGB(100, 79 - titleHeight / 2) & 0xffffff;
            rgb[2] = img.getRGB(100, 79) & 0xffffff;
        });
        assertEquals(0xff0000, rgb[0], "top line");
        assertEquals(0x0000ff, rgb[1], "bottom line through the title");
        assertEquals(0xffffff, rgb[2], "nothing drawn below the title's middle");
    }
}
