/*
 * Prints a component as one page through java.awt.print, fitted to the page's imageable area.
 * print(JFrame) shows the printer dialog and, if the user accepts, the job calls back the
 * Printable method. That method scales the graphics uniformly instead of resizing the component.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;

public class PrintScope implements Printable {
    private Component c;

    public PrintScope(Component component) {
        this.c = component;
    }

    public void print(JFrame frame) {
        try {
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            printerJob.setPrintable(this);
            if (printerJob.printDialog()) printerJob.print();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        // Returns 1 (NO_SUCH_PAGE) for every page after the first, so the job stops after one
        // page; 0 is PAGE_EXISTS.
        if (pageIndex != 0) return 1;
        if ((graphics instanceof Graphics2D)) {
            Graphics2D graphics2D = (Graphics2D) graphics;
            graphics2D.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            Dimension size = this.c.getSize();
            double widthScale = pageFormat.getImageableWidth() / size.width;
            double heightScale = pageFormat.getImageableHeight() / size.height;
            // Uses the smaller ratio for both axes to keep the aspect ratio. For example, a
            // 600x400 component on a 468x648 area gives 0.78 and 1.62, so 0.78 is used; a smaller
            // component is scaled up.
            if (widthScale > heightScale)
                graphics2D.scale(heightScale, heightScale);
            else graphics2D.scale(widthScale, widthScale);
        } else {
            // Without Graphics2D only the margin offset applies, and the component prints at its
            // own size.
            graphics.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
        }
        this.c.print(graphics);
        return 0;
    }
}
