/*
 * On Windows Vista and later, starts the product's shortcut as a standard user through WinSecurity
 * instead of as a child process, so getProcess always returns null. The launched session opens in
 * a folder under the documents directory and, on startup, sets its PATH to the expanded registry
 * path. Any failure is reported through the wizard's exception handler, not thrown.
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instutil.WinSecurity;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.MatlabLauncher;

import java.io.File;
import java.text.MessageFormat;

class VistaMatlabLauncher implements MatlabLauncher {

    private final InstWizardIntf appView;
    private final String root;
    private final boolean student;
    private final WinSecurity winSecurity;


    VistaMatlabLauncher(InstWizardIntf appView, String root, boolean student, WinSecurity winSecurity) {
        this.appView = appView;
        this.root = root;
        this.student = student;
        this.winSecurity = winSecurity;
    }

    public void startMatlab()
    {
        try {
            final ArchGui archGui = appView.getArchGui();
            final InstUtilResourceBundle iur = appView.getResources();
            final String releaseNum = iur.getString("releasenum.text");
            final String matlabShortCut = archGui.getMatlabShortcutName(releaseNum, student);
            final String sAppName = new File(root, matlabShortCut).getAbsolutePath();
            final SystemPath matlabPath = archGui.getSystemPath(appView);
            final String pathActual = matlabPath.getExpandedValue();
            // The start arguments set the start directory and run a setenv command whose PATH
            // value is the expanded system path placed between single quotes.
            final String sParams = "-sd $documents" + File.separator + "MATLAB" + " -r \"setenv(\'PATH\', [\'" + pathActual
                + "\']);\"";
            try {
                // Any failure from runAsStdUser is rewrapped with a localized message naming the
                // error text and the shortcut, which the outer catch then reports.
                winSecurity.runAsStdUser(sAppName, sParams, root);
            }
            catch (Throwable t) {
                final String s = t.getLocalizedMessage();
                final String op = "startProgram.error";
                final String sMesDia = iur.getString(op);
                final MessageFormat mf = new MessageFormat(sMesDia);
                final String sMesDia2 = mf.format(new Object[] { s, sAppName });
                throw new Exception(sMesDia2);
            }
        }
        catch (Throwable t) {
            appView.exception(t, false);
        }
    }

    public Process getProcess()
    {
        return null;
    }
}
