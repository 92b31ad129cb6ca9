/*
 * Supplies help helpers: localized strings from a resource bundle loaded once when the class
 * initializes, a test harness that shows a panel in its own frame, and a lookup for the help info
 * file to read from a directory. The lookup prefers the student file on student versions and
 * otherwise falls back to the regular file. When nothing is found under Japanese settings, it
 * retries once with "/jhelp/" swapped for "/help/". It returns null if no candidate exists.
 */
package com.mathworks.mde.help;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ResourceBundle;

class HelpUtils
{

    private static final String RESDIR = "com.mathworks.mlwidgets.help.resources.";
    /**
     * A missing bundle makes class initialization fail, so every member here depends on this
     * resource existing.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HelpInfo");

    static String getLocalizedString(String key) {
        return sRes.getString(key);
    }

    //--------------------------------------------------------------------------------
    // Helper method for use when testing help components.
    //--------------------------------------------------------------------------------
    static void placeComponentInFrame(MJPanel component) {

        if (!com.mathworks.jmi.Matlab.isMatlabAvailable())
            new com.mathworks.mwswing.MJStartup();

        MJFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(component, BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setLocation(20, 40);
        frame.setVisible(true);
        frame.setTitle(component.getName());
        frame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
    }

    //--------------------------------------------------------------------------------
    // Helper method to return normal or student product help XML filename.
    //--------------------------------------------------------------------------------

    static String getInputFilename(String directory, String regularHelpInfoFilename, String studentHelpInfoFilename) {
        // Names are joined with no separator added, so directory must already end with one.
        String regularFilename = directory + regularHelpInfoFilename;
        String studentFilename = directory + studentHelpInfoFilename;
        String inputFilename = getRegularOrStudentInputFilename(regularFilename, studentFilename);

        // The retry runs only when both files are missing from the first directory.
        if (com.mathworks.mlwidgets.help.HelpUtils.isJapanese() && inputFilename == null)  {
            if (directory.indexOf("/jhelp/") != -1) {
                // Only the first occurrence changes, so "/doc/jhelp/ja/" becomes "/doc/help/ja/".
                directory = directory.replaceFirst("/jhelp/", "/help/");
                regularFilename = directory + regularHelpInfoFilename;
                studentFilename = directory + studentHelpInfoFilename;
                inputFilename = getRegularOrStudentInputFilename(regularFilename, studentFilename);
            }
        }
        return inputFilename;
    }

    private static String getRegularOrStudentInputFilename(String regularFilename, String studentFilename) {
        String inputFilename = null;

        if(com.mathworks.jmi.Matlab.isStudentVersion() && (studentFilename != null)) {
            if (new File(studentFilename).exists()) inputFilename = studentFilename;
        }

        // This is reached when the version is not student or no student file exists.
        if (inputFilename == null && ((new File(regularFilename)).exists())) inputFilename = regularFilename;

        return inputFilename;
    }
}
