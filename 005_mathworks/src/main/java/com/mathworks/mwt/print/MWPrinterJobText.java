/*
 * Prints an MWPrintable onto an MWPrintGraphics that wraps a native graphics handle, with a fixed
 * page size set at construction. The frame and title are used only by the abort dialog, so
 * setFrame and setJobTitle must run before print(). print() reuses one graphics object for all
 * pages. It keeps calling the printable until it returns a value other than 0 or the user aborts,
 * then ends the job.
 */
package com.mathworks.mwt.print;

import java.awt.Dimension;
import java.awt.Frame;

// Writes to MWPrintGraphics
public class MWPrinterJobText extends MWPrinterJob {
	MWPrintable			fMWPrintable = null;
	MWPrintGraphics fGraphics     = null;
	Dimension       fPageDimensions;
	Frame						fFrame;
	String					fJobTitle;
	int							fPageNumber = 0;
	
	
	
	// Wraps a native graphics handle with the given page size
	private MWPrinterJobText(long iNativeGraphics, int iWidth, int iHeight) {
		fGraphics = new MWPrintGraphics(iNativeGraphics);
		fPageDimensions = new Dimension(iWidth, iHeight);
	}
	
	
	
	public void setMWPrintable(MWPrintable iMWPrintable) {
		fMWPrintable = iMWPrintable;
	}
	
	
	
	public void print() {
		MWPrintAbortDialog printAbortDialog = new MWPrintAbortDialog(fFrame, fJobTitle);
		
		try {
			printAbortDialog.setDelayedNonBlockingVisible();

			if (fGraphics != null) {
				int retVal = 0;

				while (retVal == 0 && !printAbortDialog.isAborted()) {
					// The first pass opens the job, and each later pass advances to a fresh page,
					// so page k is drawn after k nextPage calls.
					if (fPageNumber == 0)
						fGraphics.startJob();
					else
						fGraphics.nextPage();

					retVal = fMWPrintable.print(fGraphics, this, fPageNumber);
					fPageNumber++;
				}
				fGraphics.endJob();
			}
		}
		finally {
			printAbortDialog.dispose();
		}
	}
	
	
	
	public double getHeight() {
		return fPageDimensions.height;
	}
	
	
	
	public double getWidth() {
		return fPageDimensions.width;
	}
	
	
	
	public void setFrame(Frame iFrame) {
		fFrame = iFrame;
	}
	
	
	
	public void setJobTitle(String iJobTitle) {
		fJobTitle = iJobTitle;
	}
}
