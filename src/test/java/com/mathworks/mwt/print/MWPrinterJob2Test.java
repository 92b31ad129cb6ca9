package com.mathworks.mwt.print;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Printing through the print system's job: the print system asks for each page index twice, and
 * the job hands the second request to the printable.
 */
class MWPrinterJob2Test {

    @Test
    void aOnePageDocumentPrintsOnePage() {
        List<Integer> printed = new ArrayList<>();
        MWPrinterJob2 job = new MWPrinterJob2("One page");
        job.setMWPrintable((g, j, page) -> {
            printed.add(page);
            return MWPrinterJob.LAST_PAGE;
        });
        Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
        PageFormat pf = new PageFormat();
        assertEquals(Printable.PAGE_EXISTS, job.print(g, pf, 0));
        assertEquals(Printable.PAGE_EXISTS, job.print(g, pf, 0));
        assertEquals(Printable.NO_SUCH_PAGE, job.print(g, pf, 1));
        assertEquals(List.of(0), printed);
    }
}
