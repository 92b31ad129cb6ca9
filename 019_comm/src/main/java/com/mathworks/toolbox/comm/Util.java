package com.mathworks.toolbox.comm;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

import java.util.ResourceBundle;

public class Util {
        
    /*
     * The type of objects allowed:
     *   Resource Pattern
     *   Matlab
     *   Default Parameters
     *   Default Button Size
     */

    // **************************************************************
    // *************** Definitions of the Singleton *****************
    // **************************************************************

    private static final ResourceBundle resources =
     ResourceBundle.getBundle("com.mathworks.toolbox.comm.resources.BERTool");

    private static final ResourceBundle defaultParams =
     ResourceBundle.getBundle("com.mathworks.toolbox.comm.DefaultParams");

    private static final Matlab matlab = new Matlab();

    private static volatile String[] matlabKeyWords;

    /**
     * Must stay below matlab: static fields initialize in text order, and the constructor uses
     * matlab.
     */
    private static final Util INSTANCE = new Util();

    private Util() {
        Object[] keywordRequest = {};

        // Asynchronously fetch the list of MATLAB keywords.
        matlab.fevalConsoleOutput("iskeyword", keywordRequest, 1,
         new MatlabListener() {
             public void matlabEvent(MatlabEvent event) {
                 // Only a zero execution status stores the result; otherwise matlabKeyWords keeps
                 // its prior value, null if no call succeeded.
                 if (Matlab.getExecutionStatus(event.getStatus()) == 0) {
                     matlabKeyWords = (String[])(event.getResult());
                 }
             }
         }
        );
    }

    // **************************************************************
    // ********** Definition of the Public Interface ****************
    // **************************************************************

    /**
    * Get the current resource pattern the GUI is working under.
    */
    public static ResourceBundle getResources() {
        return resources;
    }

    /**
    * Get the current MATLAB environment object.
    */
    public static Matlab getMatlab() {
        return matlab;
    }

    /**
     * Get the default parameters.
     */
    public static ResourceBundle getDefaultParams() {
        return defaultParams;
    }

	/**
	* Get the minimum button width.
	*/
    public static int getMinimumButtonWidth() {
        return 66;
    }

    /**
	* Get the minimum button height.
	*/
    public static int getMinimumButtonHeight() {
        return 23;
    }

    /**
    * Get the number of parameters a method uses.
    */
    public static byte getNumParams(String methodName) {

        if (methodName.equals("simulation")) {
            return (byte) 6;
        }

        else if (methodName.equals("semiAnalytic")) {
            return (byte) 9;
        }

        else {    // theoretical
            // Any name other than the two above, not only "theoretical", gets 18.
            return (byte) 18;
        }
    }

    /**
     * Valid names are 1 to Matlab.getNameLengthMax() characters, start with a letter, continue
     * with letters, digits or underscores, and are not keywords; "x_1" passes, "1x" and "_x" fail.
     */
    public static boolean isVarName(String var) {
        if ((var.length() < 1) || (var.length() > Matlab.getNameLengthMax())) {
            return false;
        }
        if (!(Character.isLetter(var.charAt(0)))) {
            return false;
        }

        for (int i = 1; i < var.length(); ++i) {
            if (!(Character.isLetterOrDigit(var.charAt(i)))
             && (var.charAt(i) != '_')) {
                return false;
            }
        }

        // The keyword list comes from the asynchronous fetch started when the class loads;
        // until that fetch succeeds, no name is rejected as a keyword.
        String[] keyWords = matlabKeyWords;
        if (keyWords == null) {
            return true;
        }
        for (int i = 0; i < keyWords.length; ++i) {
            if (var.equals(keyWords[i])) {
                return false;
            }
        }

        return true;
    }
}
