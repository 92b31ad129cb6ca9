package com.mathworks.mwt.print;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;

/**
 * MWPrinterRequest 
 *
 */

public class MWPrinterRequest{
    /////////////////////////////////////////////////////////////////////////////////
    // Private Variables
    /////////////////////////////////////////////////////////////////////////////////
   
    private Frame fFrame;
    private String fJobTitle;
    private boolean fShowDialog;
    private boolean fPrintSelection;
    /**
     * Set only on Windows; on other platforms it stays 0.
     */
    private long fHWnd;
    /**
     * No code in this class assigns it, so getPrintJob returns null unless
     * NativeJava.handlePrintRequest has filled it in.
     */
    private MWPrinterJob fPrintJob;
    
    /////////////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////////////
    public MWPrinterRequest(Frame frame, String jobTitle){
        // Defaults to printing the whole document rather than only the selection.
        this(frame, jobTitle, false);
    }
    
    
    /**
     * Constructs a printer request
     * 
     * @param frame the Frame associated with this printer request
     * @param jobTitle the title of this print job
     * @param printSelection true if only the selected portion of the document is to be printed
     */
    public MWPrinterRequest(Frame frame, String jobTitle, boolean printSelection) {
    	//set default parameters
    	fFrame = frame;
    	fJobTitle = jobTitle;
        // Always true at construction; the dialog is shown by default.
        fShowDialog = true;
        fPrintSelection = printSelection;
        // The window handle is resolved once here, so it reflects the frame as it is at
        // construction.
        if (PlatformInfo.isWindows())
            fHWnd = NativeJava.hWndFromComponent(frame);
    }
    
    /////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Gets the Frame associated with this print request.
	 * 
     * @return       the frame
	 * 
     */
    public Frame getFrame() {
        return fFrame;
    }
    

    /**
     * Gets the job title for this print job
	 * 
     * @return       the job title
	 * 
     */
    public String getJobTitle() {
        return fJobTitle;
    }
    

    /**
     * Gets the print selection mode:
     * @return true if only the selected portion of the document is to be printed;
      * else false    
     */
    public boolean getPrintSelection() {
        return fPrintSelection;
    }

    /**
     * Gets the MWPrinterJob. After <code>NativeJava.handlePrintRequest()</code>
     * is called, this getPrintJob should return the MWPrinterJob to be used.
     */
    public MWPrinterJob getPrintJob() {
        return fPrintJob;
    }

}
