/*
 * Prints an MWPrintable through the AWT PrintJob API. The constructor asks the frame's toolkit for
 * a job, and that call returns null when the user cancels its print dialog. print() then hands the
 * printable a fresh page Graphics each time until the printable returns something other than 0 or
 * the user aborts. An abort dialog stays up while printing and is disposed however the loop ends.
 */
package com.mathworks.mwt.print;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;

// Uses PrintJob for printing
public class MWPrinterJob1 extends MWPrinterJob {
	MWPrintable fMWPrintable = null;
	PrintJob	fPrintJob = null;
	Frame			fFrame;
	String		fJobTitle;
	int				fPageNumber = 0;

	public MWPrinterJob1(Frame iFrame, String iJobTitle) {
		fPrintJob = iFrame.getToolkit().getPrintJob(iFrame, iJobTitle, null);
		fFrame = iFrame;
		fJobTitle = iJobTitle;
	}



	public void setMWPrintable(MWPrintable iMWPrintable) {
		fMWPrintable = iMWPrintable;
	}



	public void print() {
		if (fPrintJob != null) {
			MWPrintAbortDialog printAbortDialog = new MWPrintAbortDialog(fFrame, fJobTitle);

			try {
				printAbortDialog.setDelayedNonBlockingVisible();

				// Keep printing pages while the printable returns 0 and the user has not aborted
				for (int retVal = 0; retVal == 0 && !printAbortDialog.isAborted();) {
					// Each getGraphics call gives the Graphics for a new page, and disposing it
					// sends that page to the job.
					Graphics graphics = fPrintJob.getGraphics();

					retVal = fMWPrintable.print(graphics, this, fPageNumber);
					graphics.dispose();
					fPageNumber++;
				}
				fPrintJob.end();
			}
			finally {
				printAbortDialog.dispose();
			}
		}
	}



	/**
	 * Only valid when isPrintJobNull returns false.
	 */
	public double getHeight() {
		return fPrintJob.getPageDimension().height;
	}



	public double getWidth() {
		return fPrintJob.getPageDimension().width;
	}



	public boolean isPrintJobNull() {
		if (fPrintJob == null)
			return true;
		else
			return false;
	}
}
