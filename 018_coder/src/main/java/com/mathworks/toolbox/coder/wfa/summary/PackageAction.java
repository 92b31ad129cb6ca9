/*
 * Toolbar action that packages the Coder project: clicking it opens the project's package dialog
 * for the app's window and project. The file the user picks there is handed to doPackage, which
 * each concrete subclass supplies.
 */
package com.mathworks.toolbox.coder.wfa.summary;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.ParameterRunnable;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;

abstract class PackageAction extends MJAbstractAction {
    /**
     * Loaded once and shared by every instance of the action.
     */
    private static final Icon ICON =
        CoderResources.getIcon("package_24.png");

    private final CoderApp fApp;

    PackageAction(CoderApp app) {
        super(CoderResources.getString("wfa.package.label"), ICON);

        fApp = app;
        setComponentName("wfa.button.package");
        setTip(CoderResources.getString("wfa.package.tooltip"));
    }

    public void actionPerformed(ActionEvent e) {
        // Show the project Package dialog
        com.mathworks.project.impl.desktop.PackageAction.promptForFileAndPackage(fApp.getWindow(),
                                              fApp.getModel().getConfiguration().getProject(),
                                              new ParameterRunnable<File>() {
                                                  // Runs once the dialog returns a file and passes it
                                                  // straight to the subclass.
                                                  public void run(File packageFile) {
                                                      doPackage(packageFile);
                                                  }
                                              });
    }
    
    protected abstract void doPackage(File packageFile);
}
