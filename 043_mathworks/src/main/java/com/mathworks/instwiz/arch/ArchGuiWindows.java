/*
 * Windows UI behavior: shortcut names built from the release number, high-contrast detection from
 * the machine or the registry display scheme, default-locale resource bundles, and launching by
 * running the shortcut inside root through cmd.exe. The system path is the registry-backed
 * SystemPathWindows.
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instutil.Machine;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.RegKeyImpl;

import java.io.File;
import java.util.ResourceBundle;

public class ArchGuiWindows extends ArchGuiBase
{
    public String getMatlabShortcutName(String releaseNum, boolean student)
    {
        // The student variant inserts " Student" before the .lnk extension; otherwise the name is
        // the prefix plus the release number.
        return student ? "MATLAB " + releaseNum + " Student.lnk" : "MATLAB " + releaseNum + ".lnk";
    }

    public boolean isHighContrast(InstWizardIntf appView, Machine machine)
    {
        final String schemeWinXP = getDisplayScheme(appView);
        final boolean isContrast = machine != null && machine.isHighContrast();
        // Either signal is enough; the registry scheme is read even when the machine already
        // reports high contrast, and a null machine counts as not high contrast.
        return isContrast || schemeWinXP.contains("High Contrast");
    }

    private static String getDisplayScheme(InstWizardIntf appView)
    {
        return new RegKeyImpl(appView, "HKEY_CURRENT_USER", "Control Panel\\Appearance", "Current").getValue();
    }

    public ResourceBundle getBundle(String name)
    {
        return ResourceBundle.getBundle(name);
    }

    public String[] getStartMatlabCommand(String root, String releaseNum, boolean student)
    {
        final String matlabShortCut = getMatlabShortcutName(releaseNum, student);
        final String matlabShortcutAbsolutePath = root + File.separator + matlabShortCut;
        // /C runs the shortcut path and then exits, and /D skips cmd AutoRun commands.
        return new String[]  {"cmd.exe", "/D", "/C", matlabShortcutAbsolutePath };
    }

    public SystemPath getSystemPath(InstWizardIntf appView)
    {
        return new SystemPathWindows(appView, getProductVersionFinder());
    }
}
