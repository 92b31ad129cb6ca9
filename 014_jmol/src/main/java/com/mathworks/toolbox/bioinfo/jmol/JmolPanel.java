package com.mathworks.toolbox.bioinfo.jmol;

import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.jmol.api.JmolViewer;

/**
 * The canvas the viewer draws on; it saves and prints the current view.
 */
public class JmolPanel extends MJPanel implements Printable {

    private JmolViewer fViewer;
    private final Dimension fSize = new Dimension();
    private final Rectangle fClip = new Rectangle();

    public void setJmolViewer(JmolViewer viewer) {
        fViewer = viewer;
    }

    public void paint(Graphics g) {
        if (fViewer == null) {
            super.paint(g);
            return;
        }
        getSize(fSize);
        g.getClipBounds(fClip);
        fViewer.renderScreenImage(g, fSize, fClip);
    }

    /** The current view as an image of the panel's size. */
    BufferedImage getViewImage() {
        BufferedImage image = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        paint(g);
        g.dispose();
        return image;
    }

    /** Writes the view in an image format ImageIO knows (png, jpg, bmp, gif). */
    public void exportViewImage(File file, String type) {
        try {
            if (!ImageIO.write(getViewImage(), type, file)) {
                throw new IOException("No writer for image type " + type);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the view as a one-page PDF holding the view as a JPEG image. */
    public void exportViewPDF(File file) {
        BufferedImage image = getViewImage();
        int w = image.getWidth();
        int h = image.getHeight();
        try (OutputStream out = new FileOutputStream(file)) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q").getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<Integer>();
            write(pdf, "%PDF-1.4\n");
            offsets.add(pdf.size());
            write(pdf, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
            offsets.add(pdf.size());
            write(pdf, "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n");
            offsets.add(pdf.size());
            write(pdf, "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
                    + "] /Resources << /XObject << /Im 4 0 R >> >> /Contents 5 0 R >> endobj\n");
            offsets.add(pdf.size());
            write(pdf, "4 0 obj << /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                    + jpeg.size() + " >> stream\n");
            jpeg.writeTo(pdf);
            write(pdf, "\nendstream endobj\n");
            offsets.add(pdf.size());
            write(pdf, "5 0 obj << /Length " + content.length + " >> stream\n");
            pdf.write(content);
            write(pdf, "\nendstream endobj\n");
            int xref = pdf.size();
            write(pdf, "xref\n0 6\n0000000000 65535 f \n");
            for (int offset : offsets) {
                write(pdf, String.format("%010d 00000 n \n", offset));
            }
            write(pdf, "trailer << /Size 6 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            pdf.writeTo(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Prints the view on one page, after the print dialog. */
    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

    public int print(Graphics g, PageFormat format, int page) {
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        Image image = getViewImage();
        double scale = Math.min(1, Math.min(format.getImageableWidth() / image.getWidth(null),
                format.getImageableHeight() / image.getHeight(null)));
        g.drawImage(image, (int) format.getImageableX(), (int) format.getImageableY(),
                (int) (image.getWidth(null) * scale), (int) (image.getHeight(null) * scale), null);
        return PAGE_EXISTS;
    }
}
