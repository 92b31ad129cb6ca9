/*
 * On Windows Vista and later, launches the product through a Windows security helper loaded from
 * the root's bin/arch folder instead of the default child-process launcher; all other behavior
 * comes from ArchGuiWindows.
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.WinSecurityUtil;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.MatlabLauncher;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class ArchGuiVistaAbove extends ArchGuiWindows
{
    
    public MatlabLauncher getMatlabLauncher(InstWizardIntf appView, String root, boolean student)
    {
        final String arch = MachineInfo.getArch();
        final String binDir = root + File.separator + "bin" + File.separator + arch;
        MatlabLauncher matlabLauncher = null;
        try {
            matlabLauncher =  new VistaMatlabLauncher(appView, root, student, new WinSecurityUtil(binDir));
        }
        catch (JNIException e) {
            final String eLoadlib = e.getMessage();
            final String msgLib = appView.getResources().getString("loadlib.error");
            MessageFormat mfLib = new MessageFormat(msgLib);
            String errMsgLoadlib = mfLib.format(new Object[] { binDir, eLoadlib });
            appView.showPanel(errMsgLoadlib, appView.getResources().getString("exception.title"),
                JOptionPane.ERROR_MESSAGE, -1);
        }
        return matlabLauncher;
    }
}
