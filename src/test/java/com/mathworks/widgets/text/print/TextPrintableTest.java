package com.mathworks.widgets.text.print;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import javax.swing.text.PlainDocument;
import org.junit.jupiter.api.Test;

class TextPrintableTest {

    private static int pages(TextPrintable printable) throws Exception {
        BufferedImage page = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
        int count = 0;
        while (printable.print(page.createGraphics(), new PageFormat(), count) == Printable.PAGE_EXISTS) {
            count++;
        }
        return count;
    }

    @Test
    void aLongTextRunsOverSeveralPagesAndARangeOfItPrintsOnOne() throws Exception {
        PlainDocument doc = new PlainDocument();
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 200; i++) {
            text.append(">> x = ").append(i).append('\n');
        }
        doc.insertString(0, text.toString(), null);
        doc.putProperty("title", "Command Window");

        assertTrue(pages(new TextPrintable(doc, 0, doc.getLength(), null)) > 2);
        assertEquals(1, pages(new TextPrintable(doc, 0, 30, null)));
    }
}
