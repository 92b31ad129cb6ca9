/*
 * Supplies a default for every ArchGui method except the command and shortcut-name builders, which
 * each platform subclass must provide. The defaults do as little as possible: no extra UI
 * properties, no high contrast, a version finder that answers "0" for everything, and a system
 * path that only reads the process environment and ignores edits. Subclasses override only what
 * differs on their platform.
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instutil.Machine;
import com.mathworks.instutil.ProcessExecutorImpl;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.MatlabLauncher;
import com.mathworks.instwiz.WILicenseFileChooser;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Provides default, "vanilla" implementation for ArchGui.
 */
public abstract class ArchGuiBase implements ArchGui
{
    public Map<String, Object> getArchSpecificUIProperties()
    {
        return Collections.emptyMap();
    }

    public boolean isHighContrast(InstWizardIntf appView, Machine machine)
    {
        return false;
    }

    /**
     * Waits through ProcessExecutorImpl.executeWithTimeout; a TimeoutException or interruption
     * reaches the caller unchanged.
     */
    public void waitForInstallProcess(Process p) throws IOException, TimeoutException, InterruptedException
    {
        new ProcessExecutorImpl().executeWithTimeout(p);
    }

    public void configureButton(AbstractButton button, int mnemonic)
    {
        Border border = button.getBorder();
        // A button drawn with an EmptyBorder is made non-opaque so no background is painted behind
        // it; buttons with other borders keep their opacity.
        if (border instanceof EmptyBorder) {
            button.setOpaque(false);
        }
        button.setMnemonic(mnemonic);
    }    
    
    /**
     * Does nothing in this base class, and none of the subclasses in this package override it.
     */
    public void loadDotNetFrameworkNativeLibrary(String installationDirectory)
    {
    }

    public ResourceBundle getBundle(String name)
    {
        // When a base bundle exists, the empty-language Locale makes lookup return it instead of a
        // bundle for the default locale; ArchGuiWindows overrides this to use the default locale.
        return ResourceBundle.getBundle(name, new Locale(""));
    }

    public ProductVersionFinder getProductVersionFinder()
    {
        return new ProductVersionFinder() {
            public String getVerResource(String valueAndHex)
            {
                // Answers "0" for any path; ArchGuiWindows passes this finder to
                // SystemPathWindows, where any non-empty answer counts as a found version.
                return "0";
            }
        };
    }

    public SystemPath getSystemPath(InstWizardIntf appView)
    {
        return new SystemPath() {

            public String getValue()
            {
                // Environment variable names are compared case-insensitively because Windows may
                // report the key as Path, PATH or path; null is returned if no such variable
                // exists.
                Map<String, String> env = System.getenv();
                for (String s : env.keySet()) {
                    if (s.equalsIgnoreCase("Path")) return env.get(s);
                }
                return null;
            }

            public String getExpandedValue()
            {
                return getValue();
            }

            // Edits are ignored: this view is read-only, so removing or adding elements leaves the
            // environment as it was.
            public void removeElement(String dir)
            {
            }

            public void addElementBeforeOlderAndSameProductVersions(String installDir, String matlabVersion)
            {
            }
        };
    }

    public MatlabLauncher getMatlabLauncher(InstWizardIntf appView, String root, boolean student)
    {
        return new DefaultMatlabLauncher(appView, root, student);
    }

    public Action createLicenseFileBrowseAction(InstWizardIntf appView, JTextComponent licenseTextField)
    {
        return new LicenseFileBrowseAction(appView, licenseTextField);
    }

    /**
     * Browse action for the license text field: opens the wizard's license chooser starting at the
     * field's current text and, only when the user approves, writes the chosen file's absolute
     * path back into the field; cancelling leaves the text untouched.
     */
    private static final class LicenseFileBrowseAction extends AbstractAction
    {
        private InstWizardIntf fWizard;
        private JTextComponent fLicenseTextField;

        LicenseFileBrowseAction(InstWizardIntf appView, JTextComponent licenseTextField)
        {
            fWizard = appView;
            fLicenseTextField = licenseTextField;
        }

        public void actionPerformed(ActionEvent ae)
        {
            JFileChooser chooser = new WILicenseFileChooser(fWizard, fLicenseTextField.getText());
            // A null approve-button text keeps the chooser's own default label.
            int ret = chooser.showDialog(fWizard.getFrame(), null);
            if (ret == JFileChooser.APPROVE_OPTION) {
                File aFile = chooser.getSelectedFile();
                fLicenseTextField.setText(aFile.getAbsolutePath());
            }
        }
    }
}
