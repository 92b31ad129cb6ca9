package com.mathworks.mwt.print;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;

/**
 * This Factory will return the appropriate MWPrinterJob to be used.
 * These MWPrinterJob's are responsible for the actual printing.
 *
 */
public class MWPrinterJobFactory {
    /////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns an MWPrinterJob, determined by what Java version it's running.
     *
     * @param frame Frame to associate with the print job
     * @param jobTitle the job title of the print job
     * @return MWPrinterJob object, or null if failed
     * @throws No Exceptions thrown.
     */
    public static MWPrinterJob getMWPrinterJob(Frame frame, String jobTitle) {
        // Versions reported as 1 or 2 use the AWT PrintJob, and all others use MWPrinterJob2.
        // Either path returns null when the job could not be created.
        MWPrinterJob job = null;
        
        //Java version stuff handled by the utility method isJava1
        if (isJava1()) {
            job = getJava1Job(frame, jobTitle);
        } else {
            job = getJava2Job(frame, jobTitle);
        }
        
        return job;
    }  
    
    /**
     * Returns an MWPrinterJob, determined by what Java version/platform it's running on and
	 * a print request.
	 * If the print request is platform-dependent (as Windows), the native print call is made
	 * inside of the print request.  An MWPrinterJobText object is instantiated inside 
	 * printerRequest and is available for use in the printing routine.
     *
     * @param printerRequest Representation of a printer request, with the frame and job title
     *        accessible for more comprehensive usage
     * @return MWPrinterJob object, or null if failed
     * @throws No Exceptions thrown.
     */
    public static MWPrinterJob getMWPrinterJobText(MWPrinterRequest printerRequest) {
        MWPrinterJob job = null;
		
		// On Windows the native call decides the job, which may be an MWPrinterJobText, another
		// MWPrinterJob or null.
		if (PlatformInfo.isWindows()) 
		{
            // Must run before getPrintJob, which returns whatever job this call left in the
            // request.
            NativeJava.handlePrintRequest(printerRequest);//use underlying native code for graphics printing
			job = printerRequest.getPrintJob();
            // The MWPrinterJobText constructor takes no frame or title. Both are filled in here
            // because its print() passes them to the abort dialog.
            if (job instanceof MWPrinterJobText) {
                //Setting up the MWPrinterJobText
                MWPrinterJobText jobtxt = (MWPrinterJobText) job;
                jobtxt.setFrame(printerRequest.getFrame());
                jobtxt.setJobTitle(printerRequest.getJobTitle());
            }
		} 
		else //non-Windows all go through graphics print
		{
    		//Java version stuff handled by the utility method isJava1
            if (isJava1()) {
                job = getJava1Job(printerRequest.getFrame(), printerRequest.getJobTitle());
            } else {
                job = getJava2Job(printerRequest.getFrame(), printerRequest.getJobTitle());
            }
        }
        
        return job;
    }  

    /////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    /////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Returns an MWPrinterJob1 for the given frame and job title.
     *
     * @param frame the frame in which the print job will be associated with.
     * @param jobTitle the job title of the print job.
     * @return MWPrinterJob object, or null if failed
     * @throws No Exceptions thrown.
     */
    private static MWPrinterJob getJava1Job(Frame frame, String jobTitle) {
        MWPrinterJob job = null;
    
		// Constructing the job shows the AWT print dialog. A cancelled or failed dialog leaves no
		// print job, and the factory then returns null.
		job = new MWPrinterJob1(frame, jobTitle);
        // ensure Java 1 does not barf when print fails
        if (((MWPrinterJob1)job).isPrintJobNull()){
            job = null;
        }
        
        return job;
    }
    
    /**
     * Returns an MWPrinterJob2 for the given job title.
     *
     * @param frame not used.
     * @param jobTitle the job title of the print job.
     * @return MWPrinterJob object, or null if failed
     * @throws No Exceptions thrown.
     */
    private static MWPrinterJob getJava2Job(Frame frame, String jobTitle) {
        MWPrinterJob job = null;
        
        // If the lookup below fails, this stays null and getConstructor throws
        // NullPointerException. The second catch handles that, so the method returns null.
        Class j2MWPrinterJobClass = null;
        Class[] classArray;
        Object[] objArray;
        
		objArray = new Object[1];
		// The job title is the only constructor argument; the frame is not passed on.
		objArray[0] = (Object) jobTitle;
        
        try{
            j2MWPrinterJobClass = Class.forName("com.mathworks.mwt.print.MWPrinterJob2");
        } catch (ClassNotFoundException exception){
            System.out.println("Could not find class file for com.mathworks.mwt.print.MWPrinterJob2");
            exception.printStackTrace();
        }
        
        try {
            // set up for constructor call
            classArray = new Class[1];
            // Selects the MWPrinterJob2(String) constructor.
            classArray[0] = Class.forName("java.lang.String");

            // create the job through reflection
            job = (MWPrinterJob) 
            j2MWPrinterJobClass.getConstructor(classArray).newInstance(objArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
            
        return job;
    }
    
    
    
    /**
     * Determines if the platform reports a Java 1 version (1 or 2).
     *
     * @return True if a Java 1 version is reported.
     * @throws No Exceptions thrown.
     */
    private static boolean isJava1() {
        
        boolean java1 = false; 
        // Only the values 1 and 2 count as Java 1. Any other value, including 0 or a negative one,
        // takes the MWPrinterJob2 path.
        int version = PlatformInfo.getVersion();
        if (version == 2) {
            java1 = true;
        } else if (version == 1) {
            java1 = true;
        }
        
        return java1;
    }
}
