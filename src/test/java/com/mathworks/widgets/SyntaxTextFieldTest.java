package com.mathworks.widgets;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The syntax-coloured text field: each field draws its text in its own style.
 */
class SyntaxTextFieldTest {

    @Test
    void eachFieldKeepsItsOwnStyle(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        Integer[] ink = new Integer[2];
        SwingUtilities.invokeAndWait(() -> {
            SyntaxTextField m = new SyntaxTextField("% note", SyntaxTextField.M_STYLE);
            SyntaxTextField plain = new SyntaxTextField("% note", SyntaxTextField.PLAIN_STYLE);
            ink[0] = inkOf(m);
            ink[1] = inkOf(plain);
        });
        assertNotNull(ink[0]);
        assertNotEquals(ink[1], ink[0], "the M field's comment is drawn like plain text");
    }

    /** The colour drawn most over the field's text, its background left out. */
    private static Integer inkOf(SyntaxTextField field) {
        field.setSize(200, 30);
        field.doLayout();
        BufferedImage img = new BufferedImage(200, 30, BufferedImage.TYPE_INT_RGB);
        field.paint(img.getGraphics());
        Rectangle a, b;
        try {
            a = field.modelToView(0);
            b = field.modelToView(field.getDocument().getLength());
        } catch (BadLocationException e) {
            throw new AssertionError(e);
        }
        int background = field.getBackground().getRGB() & 0xffffff;
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = a.x; x < b.x; x++) {
            for (int y = a.y; y < a.y + a.height; y++) {
                int rgb = img.getRGB(x, y) & 0xffffff;
                if (rgb != background) {
                    counts.merge(rgb, 1, Integer::sum);
                }
            }
        }
        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }
}
