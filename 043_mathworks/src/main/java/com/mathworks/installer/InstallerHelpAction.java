package com.mathworks.installer;

import com.mathworks.instwiz.BrowserControl;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Help: opens the page's help file of the installation source in the browser (the network
 * licence's help where the licence is a network one).
 */
final class InstallerHelpAction extends AbstractAction {

    private final String fHelpFile;
    private final String fNetworkHelpFile;

    InstallerHelpAction(String helpFile, String networkHelpFile) {
        fHelpFile = helpFile;
        fNetworkHelpFile = networkHelpFile;
    }

    public void actionPerformed(ActionEvent e) {
        String file = licenseUtil.isNetwork() ? fNetworkHelpFile : fHelpFile;
        new BrowserControl(Installer.getInstance()).displayURL(util.getSourcePath() + file);
    }
}
