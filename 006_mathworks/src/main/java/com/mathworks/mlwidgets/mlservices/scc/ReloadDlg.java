/*
 * Asks on a background thread whether to reload a system whose file changed on disk and, on Yes,
 * evaluates close_system followed by open_system for it in MATLAB. A bare name is reloaded as it
 * stands. A path is reduced to its base name, and the working directory is switched to the file's
 * folder around the command when the two differ.
 */
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJOptionPane;

import java.io.File;

/**
* Dialog to get reload confirmation and then reload the system.
*/

public class ReloadDlg extends Thread {
    private Matlab matlab = new Matlab();
    private String sysname;

    /**
     * The constructor starts the thread, so creating an instance is enough to show the prompt
     * without blocking the caller.
     */
    public ReloadDlg(String sysname) {
        this.sysname = sysname;
        start();
    }

    // Doubles single quotes so the name is safe inside a MATLAB string literal.
    private static String quote(String name) {
        // For example, a'b becomes a''b.
        return name.replace("'", "''");
    }

	// Launches pop up dialog to do the reload.
    public void run() {
        int ret =  MJOptionPane.showConfirmDialog(null, "The file has changed on disk. Would you like to reload?", "Reload", MJOptionPane.YES_NO_OPTION);
        // Choosing No or closing the dialog leaves the system open as it is.
        if (ret==MJOptionPane.YES_OPTION) {
            if(sysname.indexOf(System.getProperty("file.separator")) == -1) {
                matlab.evalConsoleOutput("close_system('"+quote(sysname)+"', 0);open_system('"+quote(sysname)+"')",
                    new CompletionObserver() {
                        public void completed(int id, Object val) { }
                    });
            }
            else {
                // For example, /work/model.mdl gives the name model and the parent /work; the name
                // keeps everything before the last dot.
                File file = new File(sysname);
                sysname = file.getName();
                sysname = sysname.substring(0, sysname.lastIndexOf('.'));
                String cwd = MatlabPath.getCWD();
                // The folder match here ignores case; the previous working directory is restored
                // only when it was not empty.
                if(cwd.equalsIgnoreCase(file.getParent()))
                    matlab.evalConsoleOutput("close_system('"+quote(sysname)+"', 0);open_system('"+quote(sysname)+"')",
                                new CompletionObserver() {
                                public void completed(int id, Object val) { }
                            });
                else {
                    MatlabPath.setCWD(file.getParent());
                    matlab.evalConsoleOutput("close_system('"+quote(sysname)+"', 0);open_system('"+quote(sysname)+"')",
                        new CompletionObserver() {
                            public void completed(int id, Object val) { }
                        });

                    if(!cwd.equals(""))
                        MatlabPath.setCWD(cwd);
                }
            }
        }
    }

}
