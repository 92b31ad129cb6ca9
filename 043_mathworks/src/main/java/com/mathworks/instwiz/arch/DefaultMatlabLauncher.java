/*
 * Starts the installed product as a child process, using the start command and system path that
 * the wizard's ArchGui supplies, and keeps the Process so callers can fetch it afterwards. A
 * failure at any step, including resource lookup, is reported through the wizard's exception
 * handler instead of being thrown.
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.ProcessExecutorImpl;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.MatlabLauncher;

import java.io.File;

class DefaultMatlabLauncher implements MatlabLauncher
{
    private final InstWizardIntf appView;
    private final ProcessExecutor processExecutor;
    private final String root;
    private final boolean student;

    /**
     * Null until startMatlab succeeds, and stays null if starting fails.
     */
    private Process p;

    DefaultMatlabLauncher(InstWizardIntf appView, ProcessExecutor processExecutor, String root, boolean student)
    {
        this.appView = appView;
        this.processExecutor = processExecutor;
        this.root = root;
        this.student = student;
    }

    DefaultMatlabLauncher (InstWizardIntf appView, String root, boolean student)
    {
        this(appView, new ProcessExecutorImpl(), root, student);
    }

    public void startMatlab()
    {
        try {
            final File startDirFile = new File(root); 
            final ArchGui archGui = appView.getArchGui();
            final SystemPath matlabPath = archGui.getSystemPath(appView);
            // The release number from the resources picks the per-release command; on Windows it
            // names the shortcut.
            final String releaseNum     = appView.getResources().getString("releasenum.text");
            final String[] startMatlabdArgs = archGui.getStartMatlabCommand(root, releaseNum, student);
            // The process runs with root as its working directory and receives the path from
            // getSystemPath.
            p = processExecutor.start(startMatlabdArgs, startDirFile, matlabPath);
        }
        catch (Throwable t) {
            appView.exception(t, false);
        }
    }

    public Process getProcess()
    {
        return p;
    }

}
