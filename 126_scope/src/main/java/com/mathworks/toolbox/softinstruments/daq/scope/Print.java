/*
 * Prints a component through the AWT print dialog and shrinks it to fit the page by resizing the
 * component itself, not by scaling the graphics. The scope's grid spacing is shrunk by the same
 * factor while printing. Both the size and the spacing are restored before the job ends.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class Print {
    private Component c;
    private Scope scope;

    public Print(Component component, Scope scope) {
        this.c = component;
        this.scope = scope;
    }

    public void print(JFrame frame) {
        try {
            PrintJob printJob = Toolkit.getDefaultToolkit().getPrintJob(frame, "softscope", null);
            // getPrintJob returns null when the user cancels the print dialog, so nothing is
            // resized or printed.
            if (printJob == null) {
                return;
            }
            Graphics graphics = printJob.getGraphics();
            Dimension originalSize = this.c.getSize();
            Dimension printSize = new Dimension(originalSize.width, originalSize.height);
            // Shifts the origin by a 30-unit margin; taking 60 off each page dimension below keeps
            // the same margin on the far sides.
            graphics.translate(30, 30);
            Dimension pageSize = printJob.getPageDimension();
            pageSize.width -= 60;
            pageSize.height -= 60;
            double widthScale = 1.0D;
            double heightScale = 1.0D;
            double scale = 1.0D;
            if (originalSize.width > pageSize.width) {
                printSize.width = pageSize.width;
                widthScale = (double) pageSize.width / originalSize.width;
            }
            if (originalSize.height > pageSize.height) {
                printSize.height = pageSize.height;
                heightScale = (double) pageSize.height / originalSize.height;
            }
            // When both sides are too big, the smaller factor wins so both fit. For example,
            // 1000x1000 on a 552x732 area gives factors 0.552 and 0.732, so the scale is 0.552 and
            // the print size is 552x552.
            if ((widthScale != 1.0D) && (heightScale != 1.0D)) {
                if (widthScale > heightScale) {
                    scale = heightScale;
                    printSize.width = ((int) (originalSize.width * heightScale));
                } else {
                    scale = widthScale;
                    printSize.height = ((int) (originalSize.height * widthScale));
                }
            } else if (widthScale != 1.0D) {
                // When only one side is too big, the other side shrinks by the same factor to keep
                // the aspect ratio. For example, 800x600 on a 552x732 area gives a scale of 0.69
                // and a 552x414 print size.
                scale = widthScale;
                printSize.height = ((int) (printSize.height * widthScale));
            } else if (heightScale != 1.0D) {
                scale = heightScale;
                printSize.width = ((int) (printSize.width * heightScale));
            }
            int pixelsPerDivision = this.scope.getPixelsPerDivision();
            if (scale != 1.0D) {
                // Scaled division size, rounded down to a multiple of 5
                int scaledPixelsPerDivision = (int) (pixelsPerDivision * scale) / 5 * 5;
                // For example, 50 pixels per division at scale 0.69 gives 34.5, which truncates to
                // 34 and then rounds down to 30.
                this.scope.setDisplayPixelsPerDivision(scaledPixelsPerDivision);
            }
            this.c.setSize(printSize);
            // validate lays the component out again at the print size before it paints into the
            // printer graphics.
            this.c.validate();
            this.c.print(graphics);
            // Puts back the on-screen size and, if it changed, the division spacing, then lays out
            // again before end() finishes the job.
            this.c.setSize(originalSize);
            if (scale != 1.0D) {
                this.scope.setDisplayPixelsPerDivision(pixelsPerDivision);
            }
            this.c.validate();
            printJob.end();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
