package com.mathworks.mwt.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/**
 * Adapts an MWPrintable to java.awt.print. The Java print system calls back into print(Graphics,
 * PageFormat, int).
 */
public class MWPrinterJob2 extends MWPrinterJob implements Printable {

    /////////////////////////////////////////////////////////////////////////////////
    // Member Variables
    /////////////////////////////////////////////////////////////////////////////////
    
    private MWPrintable fMWPrintable = null;
    private PrinterJob  fPrinterJob = null;
    private PageFormat fPageFormat = null;
    /**
     * Starts at -1 so that page index 0 counts as unseen on the first callback.
     */
    private int lastPageVisited = -1;
    /**
     * Once set, this is never cleared. Every later callback skips the first-request check and goes
     * straight to the MWPrintable.
     */
    private boolean stopFlagThrown = false;

    /////////////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor for MWPrinterJob2. Gets the default printer job for the current machine.
     * 
     * @param jobName the name of the printer job
     */
    public MWPrinterJob2(String jobName) {
        fPrinterJob = PrinterJob.getPrinterJob();   
        fPrinterJob.setJobName(jobName);
    }
    
    /////////////////////////////////////////////////////////////////////////////////
    // MWPrinterJob Methods
    /////////////////////////////////////////////////////////////////////////////////
    
    /**
      * Writes an MWPrintable object to be printed using the
      * MWPrinterJob. If the object has already been set then it will be
      * replaced by this new one.
      * 
      * @param object the MWPrintable object to print
      */
    public void setMWPrintable(MWPrintable object) {
        fMWPrintable = object;
        // Replaces the default margins so the imageable area starts at 0,0 and covers the full
        // paper width and height.
        Paper newPaper = new Paper();
        //imageable area is whole page.
        newPaper.setImageableArea(0, 0, newPaper.getWidth(), newPaper.getHeight());
        PageFormat newPageFormat = fPrinterJob.defaultPage();
        newPageFormat.setPaper(newPaper);
        // Callbacks go to this object, which forwards them to fMWPrintable. Calling this again
        // replaces the earlier printable and format.
        fPrinterJob.setPrintable(this, newPageFormat);
        
    }

    /**
     * Initiates a print job using the current print properties
     * 
     */
    public void print() {
    	// printDialog returns false when the user cancels; nothing is printed then.
    	if (fPrinterJob.printDialog())
		{ 
			try {
			    fPrinterJob.print();
			} catch (Exception PrintException) {
		        PrintException.printStackTrace();
    		}		
        }
    }

    /**
     * Gets the height of a page in the default orientation, in points
     * 
     */
    public double getHeight() {
        // fPageFormat is only assigned inside the print callback. Before the first page is drawn
        // it is null, as it is for all the getters below.
        return fPageFormat.getHeight();
    }
    
    /**
     * Gets the width of a page in the default orientation, in points
     * 
     */
    public double getWidth() {
        return fPageFormat.getWidth();
    }
    
    /**
     * Returns the X coordinate of the upper-left corner of the imageable area 
     * of the paper.
     * 
     * @return the X coordinate of the upper-left corner of the imageable area 
	 *         of the paper.
     * 
     */
    public double getImageableX() {
        return fPageFormat.getImageableX();
    }
    
    /**
     * Returns the Y coordinate of the upper-left corner of the imageable area 
     * of the paper.
     * 
     * @return the Y coordinate of the upper-left corner of the imageable area 
	 *         of the paper.
     * 
     */
    public double getImageableY() {
        return fPageFormat.getImageableY();
    }
    
    
    /**
     * Returns the width of the imageable area of the paper. 
     * 
     * @return the width of the imageable area of the paper.
     * 
     */
    public double getImageableWidth() {
        return fPageFormat.getImageableWidth();
    }
    
    /**
     * Returns the height of the imageable area of the paper. 
     * 
     * @return the height of the imageable area of the paper.
     */
    public double getImageableHeight() {
        return fPageFormat.getImageableHeight();
    }

    /**
      * Calls the MWPrintable class associated with the current MWPrinterJob,
      *  and maps the response from its print function to a Printable return code.
	  * 
	  * This method is called by the Java print system, do not call directly.
      * 
      * @param g         the Java2D graphics context 
	  * @param pf        the PageFormat of the page being printed
	  * @param pageIndex the page index
	  * 
      * @return int       PAGE_EXISTS or NO_SUCH_PAGE
      */
    public int print(Graphics g, PageFormat pf, int pageIndex){
        
        // Once the last page is done, any later page index does not exist
        if (pageIndex != lastPageVisited && stopFlagThrown) {
            return (Printable.NO_SUCH_PAGE);
        }

        //The first request for a new page index is answered with PAGE_EXISTS
        //without printing; the page is printed when the same index is requested again.
        if (pageIndex != lastPageVisited && !stopFlagThrown) {
            // Example: index 0 first returns PAGE_EXISTS without drawing, and the second request
            // for 0 draws page 0. Index 1 then goes through the same two steps.
            lastPageVisited = pageIndex;
            return (Printable.PAGE_EXISTS);
        }
        // Stored before the MWPrintable runs, so size queries made from inside its print call see
        // this page's format.
        fPageFormat = pf;
        int result = fMWPrintable.print(g, this, pageIndex);
		
		switch (result)
		{
			// The page just drawn is still reported as existing, so it is emitted. The flag ends
			// the job at the next page index.
			case LAST_PAGE :
			{
			    //Stop printing further pages
			    stopFlagThrown = true;
	            return (Printable.PAGE_EXISTS);
			}	
			case MWPrinterJob.PAGE_EXISTS :
			{
	            return (Printable.PAGE_EXISTS);
			}	
			default :
			{
			    // Any other code, including NO_SUCH_PAGE, ends the job with no page for this
			    // index.
			    stopFlagThrown = true;
	            return (Printable.NO_SUCH_PAGE);
			}
		}
    }
}
