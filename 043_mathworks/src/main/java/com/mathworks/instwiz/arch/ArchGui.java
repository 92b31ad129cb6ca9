/*
 * Declares the platform-dependent operations the installer wizard's user interface relies on:
 * look-and-feel properties, high-contrast detection, button setup, resource bundles, system path
 * access, and starting the installed application. ArchGuiFactoryImpl picks one implementation per
 * platform. The launchers returned here call back into the same ArchGui for getSystemPath and
 * either getStartMatlabCommand or getMatlabShortcutName.
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instutil.Machine;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.MatlabLauncher;

import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.text.JTextComponent;

/**
 * Platform dependent methods having to do with the gui layer.
 */
public interface ArchGui {
    Map<String, Object> getArchSpecificUIProperties();

    boolean isHighContrast(InstWizardIntf appView, Machine machine);
    
    void waitForInstallProcess(Process p) throws IOException, TimeoutException, InterruptedException;
    void configureButton(AbstractButton button, int mnemonic);
    
    void loadDotNetFrameworkNativeLibrary(String installationDirectory);

    ResourceBundle getBundle(String name);

    ProductVersionFinder getProductVersionFinder();
    SystemPath getSystemPath(InstWizardIntf appView);

    /**
     * Returns the program and its arguments, one per array element, that start the installed
     * application from the given root directory.
     */
    String[] getStartMatlabCommand(String root, String releaseNum, boolean student);
    String getMatlabShortcutName(String releaseNum, boolean student);

    /**
     * Returns an object that is able to launch MATLAB.
     */
    MatlabLauncher getMatlabLauncher(InstWizardIntf appView, String root, boolean student);

    Action createLicenseFileBrowseAction(InstWizardIntf appView, JTextComponent licenseTextField);
}
