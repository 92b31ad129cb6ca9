package com.mathworks.widgets;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The syntax-coloured label: a label made with its text and a style draws that text coloured.
 */
class SyntaxTextLabelTest {

    @Test
    void aLabelMadeWithTextAndStyleIsColouredFromTheStart(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        Integer[] ink = new Integer[2];
        SwingUtilities.invokeAndWait(() -> {
            ink[0] = inkOf(new SyntaxTextLabel("% note", SyntaxTextLabel.M_STYLE));
            ink[1] = inkOf(new SyntaxTextLabel("% note", SyntaxTextLabel.PLAIN_STYLE));
        });
        assertNotNull(ink[0]);
        assertNotEquals(ink[1], ink[0], "the M label's comment is drawn like plain text");
    }

    /** The colour drawn most in the painted label, the colour of its corner left out. */
    private static Integer inkOf(SyntaxTextLabel label) {
        label.setSize(label.getPreferredSize());
        BufferedImage img = new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_RGB);
        label.paint(img.getGraphics());
        int background = img.getRGB(0, 0) & 0xffffff;
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int rgb = img.getRGB(x, y) & 0xffffff;
                if (rgb != background) {
                    counts.merge(rgb, 1, Integer::sum);
                }
            }
        }
        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }
}
