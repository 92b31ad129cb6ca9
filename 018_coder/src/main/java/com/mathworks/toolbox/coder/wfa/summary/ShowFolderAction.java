/*
 * Action that shows the app's last output folder in the platform's file browser, with a tooltip
 * chosen for the operating system. Instances come only from createShowFolderAction, which returns
 * null where locate-on-disk is not supported, so callers must check for null before using the
 * result.
 */
package com.mathworks.toolbox.coder.wfa.summary;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.project.impl.FileAndEntityActions;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;

final class ShowFolderAction extends MJAbstractAction {
    private final CoderApp fApp;
    private final JComponent fActionSource;

    private ShowFolderAction(CoderApp app, JComponent c) {
        super(CoderResources.getString("wfa.openfolder.label"));

        fApp = app;
        fActionSource = c;

        // Picks the tooltip key suffix: "windows", "mac", or "unix" for every other platform, for
        // example wfa.openfolder.tooltip.mac.
        final String platformName;
        if (PlatformInfo.isWindows()) {
            platformName = "windows";
        } else if (PlatformInfo.isMacintosh()) {
            platformName = "mac";
        } else {
            platformName = "unix";
        }
        setTip(CoderResources.getString("wfa.openfolder.tooltip." + platformName));
        setComponentName("wfa.button.showfolder");
    }

    void openLocation(File location) {
        // A regular file is located directly; anything else, such as a folder or a path that does
        // not exist, sends its parent instead.
        if (location.isFile()) {
            FileAndEntityActions.LOCATE_ON_DISK.run(location, fActionSource);
        } else {
            FileAndEntityActions.LOCATE_ON_DISK.run(location.getParentFile(), fActionSource);
        }
    }

    static ShowFolderAction createShowFolderAction(CoderApp app, JComponent c) {
        return FileAndEntityActions.LOCATE_ON_DISK.isApplicableOnCurrentPlatform() ? new ShowFolderAction(app, c) : null;
    }

    public void actionPerformed(ActionEvent e) {
        // Does nothing when the model has no output root.
        File outFolder = fApp.getModel().getLastOutputRoot();
        if (outFolder != null) {
            openLocation(outFolder);
        }
    }
}
