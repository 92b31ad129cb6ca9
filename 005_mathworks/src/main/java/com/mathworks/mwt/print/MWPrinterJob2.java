package com.mathworks.mwt.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

// Uses PrinterJob for printing
public class MWPrinterJob2 extends MWPrinterJob implements Printable   {
	private MWPrintable		fMWPrintable		= null;
	private PrinterJob		fPrinterJob			= null;
	private PageFormat		fPageFormat			= null;
	private int						lastPageVisited		= -1;
	private boolean				stopFlagThrown	= false;

	public MWPrinterJob2(String iTitle) {
		fPrinterJob = PrinterJob.getPrinterJob();
		fPrinterJob.setJobName(iTitle);
	}



	public void setMWPrintable(MWPrintable iMWPrintable) {
		fMWPrintable = iMWPrintable;

		// The imageable area is set to the whole sheet, so no margin is reserved around the
		// printable's drawing.
		Paper paper = new Paper();
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		PageFormat pageFormat = fPrinterJob.defaultPage();
		pageFormat.setPaper(paper);
		fPrinterJob.setPrintable(this, pageFormat);
	}



	public void print() {
		// printDialog returns false when the user cancels, and then nothing is printed.
		if (fPrinterJob.printDialog() == true) {
			try {
				fPrinterJob.print();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}



	public double getHeight() {
		// fPageFormat is only set once rendering of a page has started, so the size getters are
		// valid only from inside fMWPrintable.print.
		return fPageFormat.getHeight();
	}



	public double getWidth() {
		return fPageFormat.getWidth();
	}



	public double getImageableX() {
		return fPageFormat.getImageableX();
	}



	public double getImageableY() {
		return fPageFormat.getImageableY();
	}



	public double getImageableWidth() {
		return fPageFormat.getImageableWidth();
	}



	public double getImageableHeight() {
		return fPageFormat.getImageableHeight();
	}



	public int print(Graphics g, PageFormat pf, int pageIndex) {
		int			retVal;

		// Once the last page is done, any later page index does not exist
		if (pageIndex != lastPageVisited && stopFlagThrown) {
			return Printable.NO_SUCH_PAGE;
		}

		// The first call for a new page index only records it; the content is printed on the repeated call
		if (pageIndex != lastPageVisited && !stopFlagThrown) {
			lastPageVisited = pageIndex;
			return Printable.PAGE_EXISTS;
		}

		fPageFormat = pf;

		// The printable returns 0 for more pages to follow, -1 when this page is the last, and any
		// other value when there is no page.
		switch(fMWPrintable.print(g, this, pageIndex)) {
			case -1:
				// Page printed, but no further pages follow
				stopFlagThrown = true;
				retVal = Printable.PAGE_EXISTS;
				break;
			case 0:
				retVal = Printable.PAGE_EXISTS;
				break;
			// The page is not printed and the job stops here.
			default:
				stopFlagThrown = true;
				retVal = Printable.NO_SUCH_PAGE;
				break;
		}

		return retVal;
	}
}
