package com.mathworks.mwt.print;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;

/**
 * Prints through the AWT PrintJob. Each page gets its own Graphics, and the loop runs until the
 * MWPrintable stops returning PAGE_EXISTS or the user aborts.
 */
public class MWPrinterJob1 extends MWPrinterJob{

    /////////////////////////////////////////////////////////////////////////////////
    // Member Variables
    /////////////////////////////////////////////////////////////////////////////////

    MWPrintable fMWPrintable = null;
    PrintJob    fPrintJob = null;
    Frame       fFrame;
    String      fJobTitle;
    /**
     * Never reset, so a second call to print() continues numbering from where the first one
     * stopped.
     */
    int         fPageNumber = 0;


    /////////////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a print job for the given frame and job title
     */
    public MWPrinterJob1( Frame frame, String jobTitle ) {
        // getPrintJob shows the print dialog and returns null if the user cancels. The factory
        // detects this through isPrintJobNull.
        fPrintJob = frame.getToolkit().getPrintJob(frame, jobTitle, null);
        fFrame = frame;
        fJobTitle = jobTitle;
    }
    
    /////////////////////////////////////////////////////////////////////////////////
    // MWPrinterJob Methods
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * Stores the MWPrintable object for printing use
     * 
     * @param object the MWPrintable object to print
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
        if (fPrintJob != null)
		{ 
			// this uses graphics print and frame.getToolkit().getPrintJob()
    	    MWPrintAbortDialog pad = new MWPrintAbortDialog(fFrame, fJobTitle); //pad = Print Abort Dialog
    	    try{
    	        // use a non-blocking abort dialog
	    	    pad.setDelayedNonBlockingVisible();
    		    int pagereturn = PAGE_EXISTS;
    		    Graphics g = null;
    		    while (pagereturn == PAGE_EXISTS && !pad.isAborted()) 
    		    {
    		    	// Each pass takes a fresh Graphics for the next page. Disposing it sends that
    		    	// page to the job.
    		    	g = fPrintJob.getGraphics();
    			    pagereturn = fMWPrintable.print(g, this, fPageNumber);
    			    g.dispose();
    			    // Also advanced on the final pass, so afterwards it is one past the last page
    			    // requested.
    			    fPageNumber++;
    		    }
    		    fPrintJob.end();
		    } finally {
		        // Closes the abort dialog whether the loop finishes or throws.
		        pad.dispose();
		    }
        }
    }
    
    /**
     * Gets the height of a page in the default orientation, in points
     * 
     */
    public double getHeight() {
        return fPrintJob.getPageDimension().height;
    }
    
    /**
     * Gets the width of a page in the default orientation, in points
     */
    public double getWidth() {
        return fPrintJob.getPageDimension().width;
    }

    /**
     * Returns whether the print job is null (for MWPrinterJobFactory to use).
     *
     * @return true if the print job is null
     */    
    public boolean isPrintJobNull()
    {
        return fPrintJob == null;
    }   
}
