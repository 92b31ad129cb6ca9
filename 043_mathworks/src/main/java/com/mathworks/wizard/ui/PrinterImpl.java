/*
 * Prints a Swing component over as many portrait pages as its height needs. print shows the system
 * print dialog and does nothing further unless the user confirms. It then builds a page format,
 * wraps the component in a Printable adapter and runs the job. A PrinterException is passed to the
 * injected handler along with resource keys for the error title and message.
 */
package com.mathworks.wizard.ui;

import com.google.inject.Inject;
import com.mathworks.wizard.ExceptionHandler;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

final class PrinterImpl implements Printer {

    private ExceptionHandler exHandler;

    @Inject
    PrinterImpl(ExceptionHandler exHandler) {
        this.exHandler = exHandler;
    }

    public void print(Component component) {
        PrinterJob job = PrinterJob.getPrinterJob();
        if (job.printDialog()) {
            try {
                // The paper's imageable area starts from a fresh default PageFormat's values, is
                // moved up by 75, is made 130 taller, and then serves as the job's page format.
                PageFormat pf = new PageFormat();
                Paper paper = new Paper();
                paper.setImageableArea(pf.getImageableX(), //
                        pf.getImageableY() - 75, //
                        pf.getImageableWidth(), //
                        pf.getImageableHeight() + 130);
                pf.setPaper(paper);
                pf.setOrientation(PageFormat.PORTRAIT);
                Printable printable = new ComponentPrintableAdapter(component);
                job.setPrintable(printable, pf);
                job.print();
            } catch (PrinterException e) {
                this.exHandler.handleException(e, "print.error.title", "print.error");
            }
        }
    }

    private static final class ComponentPrintableAdapter implements Printable {
        private final Component comp;

        ComponentPrintableAdapter(Component comp) {
            this.comp = comp;
        }

        /**
         * The job calls this once per page index until it gets NO_SUCH_PAGE. The page count is the
         * component height divided by the imageable height, rounded up. For example, a height of
         * 1500 over 700 gives 2 with 100 left over, so 3 pages, and pageIndex 3 returns
         * NO_SUCH_PAGE.
         */
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
            Graphics2D graphics2D = (Graphics2D) graphics;

            // Disable double buffering
            RepaintManager currentManager = RepaintManager.currentManager(this.comp);
            boolean wasDoubleBuffered = currentManager.isDoubleBufferingEnabled();
            // Double buffering is off while painting and is restored before returning, on both
            // branches.
            currentManager.setDoubleBufferingEnabled(false);

            int pageHeight = this.comp.getSize().height;
            int imageableHeight = Double.valueOf(pageFormat.getImageableHeight()).intValue();

            int totalNumPages = (pageHeight) / (imageableHeight);
            if ((pageHeight) % (imageableHeight) > 0) {
                totalNumPages++;
            }

            // If we're done telling it which pages to print, return
            int result = NO_SUCH_PAGE;
            if (pageIndex >= totalNumPages) {
            } else {
                // Move the origin to the imageable area
                graphics2D.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

                // Shift to the portion of the component for this page
                graphics2D.translate(0.0, (double) -pageIndex * imageableHeight);

                this.comp.paint(graphics2D);
                result = PAGE_EXISTS;
            }
            currentManager.setDoubleBufferingEnabled(wasDoubleBuffered);
            return result;
        }
    }
}
