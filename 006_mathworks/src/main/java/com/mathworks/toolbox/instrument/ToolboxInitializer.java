package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.Matlab;

import java.util.Calendar;

/** 
 * ToolboxInitializer implements a runnable class that checks the
 * Instrument Control Toolbox license and passes installation data
 * and the GPIB adaptor type to Instrument.
 */
public class ToolboxInitializer implements Runnable {

    /* A static variable indicates whether Instrument control toolbox is installed
     * or not. Default value is false.
     * It is set in the run() method from the license check.
     */
    private static boolean IS_TOOLBOX_INSTALLED = false;

    /* GPIB adaptor type returned by instrgate privateAdaptorHelper.
     */
    private static String gpibDllType = "";

    /** 
     * The run() method performs the work.
     */
    public void run(){
        // license check Instrument Control Toolbox
        try {
            // Only element 0 is read, because a single license name is asked for. Any exception,
            // including one during MATLAB shutdown, leaves the toolbox treated as not installed.
            IS_TOOLBOX_INSTALLED = ((boolean[])Matlab.mtSendLicenseCheck(new String[]{"Instr_Control_Toolbox"}))[0];
        }
        catch (Exception e) {
            // exception could be thrown when MATLAB is shutting down
            IS_TOOLBOX_INSTALLED = false;
        }

        // Call instrgate privateAdaptorHelper
        try {
            // The adaptor lookup runs only when the license check passed and Instrument.platform
            // is 0. Otherwise gpibDllType keeps its current value.
            if (IS_TOOLBOX_INSTALLED) {
                // check explicitly that instrgate exists before calling it.
                {
                    if (Instrument.platform == 0) {
                        // A null or empty result from "which" means instrgate is not found, so it
                        // is not called.
                        String sret = (String)Matlab.mtFeval("which",new String[] {"instrgate"}, 1); //$NON-NLS-1$
                        if (sret!= null && sret.length() > 0) {
                            gpibDllType = (String)Matlab.mtFeval("instrgate", new String[] {"privateAdaptorHelper"}, 1); //$NON-NLS-1$
                        }
                        else { gpibDllType = ""; } //$NON-NLS-1$
                    }
                }
            }
        }
        catch (Exception e) {
            // If the lookup fails, the adaptor type is left empty and the rest of run() still goes
            // ahead.
            gpibDllType = ""; //$NON-NLS-1$
        }

        // Without a license, neither update below reaches Instrument.
        if (!IS_TOOLBOX_INSTALLED) return;

        // Installation value derived from the current day and week of the year.
        Calendar calendar = Calendar.getInstance();
        // For example, day 10 in week 2 gives 6.23*10 + 0.003451*2 = 62.306902.
        double o_genvarNumInstallation =   ((6.23 * calendar.get(Calendar.DAY_OF_YEAR)) + (0.003451 * calendar.get(Calendar.WEEK_OF_YEAR)));

        Instrument.updateInstall(o_genvarNumInstallation);
        Instrument.updateGpipDllType(gpibDllType);                    //set called dll type
    }
}
