package com.mathworks.toolbox.testmeas.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a window, or one component of it, on one page scaled to fit, after the print dialog.
 */
public class Print implements Printable {

    private Component component;

    public Print(Frame frame) {
        component = frame;
    }

    public void setComponentToPrint(Component component) {
        this.component = component;
    }

    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public int print(Graphics g, PageFormat format, int page) {
        if (page > 0 || component == null) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(format.getImageableX(), format.getImageableY());
        double scale = Math.min(1.0, Math.min(format.getImageableWidth() / component.getWidth(),
                format.getImageableHeight() / component.getHeight()));
        g2.scale(scale, scale);
        component.printAll(g2);
        return PAGE_EXISTS;
    }
}
