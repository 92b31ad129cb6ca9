package com.wildcrest.j2printerworks;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/*
 * Stand-in helper for the J2PrinterWorks component printers (not served by Maven Central): prints a
 * Swing component across as many pages as its height needs, scaled down to the page width.
 */
class J2ComponentPrinter implements Pageable, Printable {
    private final Component fComponent;
    private int fHorizontalAlignment;
    private final PageFormat fFormat = PrinterJob.getPrinterJob().defaultPage();

    J2ComponentPrinter(Component component) {
        fComponent = component;
    }

    public void setHorizontalAlignment(int alignment) {
        fHorizontalAlignment = alignment;
    }

    private double scale() {
        double w = fComponent.getPreferredSize().getWidth();
        return (w <= 0 || w <= fFormat.getImageableWidth()) ? 1.0 : fFormat.getImageableWidth() / w;
    }

    public int getNumberOfPages() {
        double h = fComponent.getPreferredSize().getHeight() * scale();
        return Math.max(1, (int) Math.ceil(h / fFormat.getImageableHeight()));
    }

    public PageFormat getPageFormat(int pageIndex) {
        return fFormat;
    }

    public Printable getPrintable(int pageIndex) {
        return this;
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
        if (pageIndex >= getNumberOfPages()) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(pf.getImageableX(), pf.getImageableY() - pageIndex * pf.getImageableHeight());
        double s = scale();
        g2.scale(s, s);
        fComponent.setSize(fComponent.getPreferredSize());
        fComponent.printAll(g2);
        return PAGE_EXISTS;
    }
}
