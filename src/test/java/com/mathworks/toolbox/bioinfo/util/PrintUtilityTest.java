package com.mathworks.toolbox.bioinfo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.mwswing.MJTextPane;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Printing a sequence report (run under Xvfb), as the printer asks for page after page: a
 * paragraph taller than a page is printed on a page of its own, and the pages then end.
 */
class PrintUtilityTest {

    @Test
    void aParagraphTallerThanAPagePrintsAndThePagesEnd() throws Exception {
        StringBuilder text = new StringBuilder("Identities = 40/60 (67%)\n");
        for (int i = 0; i < 3000; i++) {
            text.append("ACGT ");
        }
        int[] pages = {0};
        SwingUtilities.invokeAndWait(() -> {
            MJTextPane pane = new MJTextPane();
            pane.setText(text.toString());
            PrintUtility printer = new PrintUtility(pane);
            PageFormat format = new PageFormat();
            try {
                while (pages[0] < 20) {
                    BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = page.createGraphics();
                    int answer = printer.print(g, format, pages[0]);
                    g.dispose();
                    if (answer == Printable.NO_SUCH_PAGE) {
                        break;
                    }
                    pages[0]++;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(2, pages[0]);
    }
}
