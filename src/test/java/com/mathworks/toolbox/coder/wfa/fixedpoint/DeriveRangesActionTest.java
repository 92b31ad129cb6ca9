package com.mathworks.toolbox.coder.wfa.fixedpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DeriveRangesActionTest {

    /** The derived-ranges toolbar icon draws its right brackets as tall as its left ones. */
    @Test
    void bracketsOfTheIconAreEquallyTall() throws Exception {
        final BufferedImage image = new BufferedImage(38, 24, BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> {
            Icon icon = (Icon) new DeriveRangesAction(null, null, () -> { }).getValue(Action.SMALL_ICON);
            icon.paintIcon(null, image.getGraphics(), 0, 0);
        });
        assertEquals(paintedRows(image, 3, 8), paintedRows(image, 9, 14));
    }

    private static List<Integer> paintedRows(BufferedImage image, int fromX, int toX) {
        List<Integer> rows = new ArrayList<>();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = fromX; x <= toX; x++) {
                if ((image.getRGB(x, y) >>> 24) != 0) {
                    rows.add(y);
                    break;
                }
            }
        }
        return rows;
    }
}
