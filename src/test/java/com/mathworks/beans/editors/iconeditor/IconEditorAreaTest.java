package com.mathworks.beans.editors.iconeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.mwt.MWImageCanvas;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

/** The icon editor's paint bucket fills the region it is clicked in, up to the drawn outline. */
class IconEditorAreaTest {

    @Test
    void paintBucketFillsInsideOutlineOnly() {
        IconEditorArea area = new IconEditorArea(new ToolPalette(), new MWImageCanvas(32, 32));
        byte fill = area.getSelectedFG();
        byte edge = (byte) (fill + 1);
        byte empty = area.getPixelIndex(0, 0);
        area.drawLine(4, 4, 10, 4, edge, false);
        area.drawLine(10, 4, 10, 10, edge, false);
        area.drawLine(10, 10, 4, 10, edge, false);
        area.drawLine(4, 10, 4, 4, edge, false);

        // cells are 8 pixels wide behind a 16 pixel border: cell (7, 7) is at (76, 76)
        new PaintToolPaintBucket(area).mousePressed(
                new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, 76, 76, 1, false));

        assertEquals(fill, area.getPixelIndex(7, 7));
        assertEquals(fill, area.getPixelIndex(5, 9));
        assertEquals(edge, area.getPixelIndex(4, 7));
        assertEquals(empty, area.getPixelIndex(3, 7));
        assertEquals(empty, area.getPixelIndex(20, 20));
    }
}
