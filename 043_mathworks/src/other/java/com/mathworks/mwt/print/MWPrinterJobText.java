package com.mathworks.mwt.print;

import java.awt.Dimension;
import java.awt.Frame;

/**
 * Prints through one MWPrintGraphics on a native handle. The same graphics object is reused for
 * every page, so its color and font carry over from page to page.
 */
public class MWPrinterJobText extends MWPrinterJob {

    /////////////////////////////////////////////////////////////////////////////////
    // Member Variables
    /////////////////////////////////////////////////////////////////////////////////

    MWPrintable fMWPrintable = null;
    MWPrintGraphics fGraphics;
    /**
     * Stored as ints, so getHeight and getWidth always return whole numbers.
     */
    Dimension fPageDimensions;
    Frame fFrame;
    String fJobTitle;
    int fPageNumber = 0;


    /////////////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////////////
    
    /**
      * Creates a job drawing to the given device context with the given page size
      */
    private MWPrinterJobText(long hdc, int width, int height)
    {
        fGraphics = new MWPrintGraphics(hdc);       
        fPageDimensions = new Dimension(width, height);
    }

    /////////////////////////////////////////////////////////////////////////////////
    // MWPrinterJob Methods
    /////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Writes an MWPrintable object to be printed using the
      * MWPrinterJob. If the object has already been set then it will be
      * replaced by this new one.
      * 
      * @param  object the MWPrintable object to print
      */
    public void setMWPrintable(MWPrintable object) {
        fMWPrintable = object;
    }
    
    /**
      * Initiates a print job using the MWPrintable object defined by
      * MWPrinterJob.setMWPrintable().
      * 
      */
    public void print() {
    	
    	// Created before the null check, so the dialog is shown and disposed even when there is no
    	// graphics object.
    	MWPrintAbortDialog pad = new MWPrintAbortDialog(fFrame, fJobTitle); //pad = Print Abort Dialog
	    try{
		    pad.setDelayedNonBlockingVisible();
    	    if (fGraphics != null)//use underlying native code for graphics printing
    	    {
        	    int pagereturn = PAGE_EXISTS;
        		while (pagereturn == PAGE_EXISTS && !pad.isAborted()) 
        		{
        			// Page 0 opens the native job. Every later page advances the page first and
        			// then draws. fPageNumber is never reset, so a second call to print() begins
        			// with nextPage.
        			if (fPageNumber == 0)
        				fGraphics.startJob();
        			else
        				fGraphics.nextPage();
        			pagereturn = fMWPrintable.print(fGraphics, this, fPageNumber);
        		    fPageNumber++;
        		}
        		// Reached after an abort as well as after a non-PAGE_EXISTS return.
        		fGraphics.endJob();
        	} 
        } finally {
    		pad.dispose();
    	}
        
    }

    /**
     * Gets the height of a page in the default orientation, in points
     * 
     */
    public double getHeight() {
        return fPageDimensions.height;
    }
    
    /**
     * Gets the width of a page in the default orientation, in points
     * 
     */
    public double getWidth() {
        return fPageDimensions.width;
    }

	public void setFrame(Frame frame)
	{
		fFrame = frame;
	}
	
	public void setJobTitle(String jobTitle)
	{
		fJobTitle =jobTitle;
	}
}
