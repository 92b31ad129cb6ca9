/*
 * Runs the uninstall flow once as a lazily created singleton: construction validates products,
 * then opens the uninstaller panel, or cancels the installer when nothing is left to uninstall.
 */
package com.mathworks.installer;

final public class Uninstaller {
    private static Uninstaller instance;

    static synchronized void resetInstance() {
        Uninstaller.instance = null;
    }
    
    static synchronized Uninstaller getInstance() {
        if (null==instance) {
            instance = new Uninstaller();
        }
        return instance;
    }

    private Uninstaller() {

        silent.validateProducts();
        if (!Uninstaller.doUninstaller()) {
            Installer.getInstance().cancel();
        }
    }
    
    /**
     * Returns false only when the panel reports nothing to uninstall.
     */
    private static boolean doUninstaller() { 
        final UninstallerPanel uninst = UninstallerPanel.getInstance();

        if (uninst.nothingToUninstall()) {
            return false;
        }

        uninst.flipForwardTo(null);

        return true;
    }
}
