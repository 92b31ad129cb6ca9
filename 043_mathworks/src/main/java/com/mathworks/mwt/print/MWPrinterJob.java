package com.mathworks.mwt.print;

/**
 * MWPrinterJob the class that user should talk to in order to use the MW print architecture.
 *
 */

public abstract class MWPrinterJob {

    /////////////////////////////////////////////////////////////////////////////////
    // Public Constants
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * A return code from MWPrintable.print(Graphics g, MWPrinterJob job, int pageNumber),
     * denoting that the specified page exists.
     * If a call to print(Graphics g, MWPrinterJob job, int pageNumber) returns PAGE_EXISTS,
	 * it is assumed the requested page number has been printed to your printer.
     */
    public static final int PAGE_EXISTS = 0;

    /**
     * A return code from MWPrintable.print(Graphics g, MWPrinterJob job, int pageNumber),
     * denoting that the requested page number does not exist.
     * If a call to print(Graphics g, MWPrinterJob job, int pageNumber) returns NO_SUCH_PAGE,
     * it will halt the print job, and no page will be printed.
     */
    public static final int NO_SUCH_PAGE = 1;

    /**
     * A return code from MWPrintable.print(Graphics g, MWPrinterJob job, int pageNumber),
     * denoting that the preceding page was the last page and the job should be stopped
     * after the preceding page prints.
     * If a call to print(Graphics g, MWPrinterJob job, int pageNumber) returns LAST_PAGE,
     * it is assumed the requested page number (preceding page) has been printed to your printer.
     * Nothing is done with the current page number, and the job will be ended.
     */
    public static final int LAST_PAGE = -1;

    /////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Writes an MWPrintable object to be printed using the
     * MWPrinterJob. If the object has already been set then it will be
     * replaced by this new one.
     *
     * @param  object the MWPrintable object to print
     */
    public abstract void setMWPrintable(MWPrintable object);
    
    
    /**
     * Initiates a print job using the MWPrintable object defined by
     * MWPrinterJob.setMWPrintable().
     */
    public abstract void print();
    
    /**
     * Gets the height of a page in the default orientation, in points. 
     * A page has 72 points per inch.
     * 
     */
    public abstract double getHeight();
    
    /**
     * Gets the width of a page in the default orientation, in points.
     * A page has 72 points per inch.
     * 
     */
    public abstract double getWidth();
    
    /**
     * Returns the X coordinate of the upper-left corner of the imageable area 
     * of the paper.
     * 
     * @return the X coordinate of the upper-left corner of the imageable area 
	 *         of the paper if the operation succeeds, otherwise -1.
     * 
     */
    public double getImageableX() {
        // Returns the -1 sentinel for "unknown". MWPrinterJob1 and MWPrinterJobText keep this
        // default, and MWPrinterJob2 overrides it with PageFormat values. Callers should test for
        // a negative result before using it as a coordinate.
        return -1.0;
    }
    
    /**
     * Returns the Y coordinate of the upper-left corner of the imageable area 
     * of the paper.
     * 
     * @return the Y coordinate of the upper-left corner of the imageable area 
	 *         of the paper if the operation succeeds, otherwise -1.
     * 
     */
    public double getImageableY() {
        // Same -1 sentinel as getImageableX, returned by every subclass that does not override it.
        return -1.0;
    }
    
    
    /**
     * Returns the width of the imageable area of the paper. 
     * 
     * @return the width of the imageable area of the paper 
	 *         if the operation succeeds, otherwise -1.
     * 
     */
    public double getImageableWidth() {
        // A real width is never negative, so a test for a value below zero tells the sentinel
        // apart from a size.
        return -1.0;
    }
    
    /**
     * Returns the height of the imageable area of the paper. 
     * 
     * @return the height of the imageable area of the paper if 
	 *         the operation succeeds, otherwise -1.
     * 
     */
    public double getImageableHeight() {
        // Same -1 sentinel as getImageableWidth. Check for it before dividing or scaling by this
        // height.
        return -1.0;
    }    
}
