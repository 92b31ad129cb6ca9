/*
 * Macintosh UI behavior: the product is started by handing its root to the system open command, no
 * shortcut name exists, scroll bar tracks and table grids are drawn light gray, and every
 * configured button is non-opaque. License browsing uses a platform file chooser that reports its
 * outcome asynchronously to a ChangeListener instead of returning it. An approved selection is
 * written to the license field later, on the Swing event thread.
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Platform dependent methods having to do with the Macintosh gui.
 */
public class ArchGuiMacintosh extends ArchGuiBase
{
    public String[] getStartMatlabCommand(String root, String releaseNum, boolean student)
    {
        // Passes the root directory itself to open; no executable inside root is named.
        return new String[] { "open", root };
    }

    public String getMatlabShortcutName(String releaseNum, boolean student)
    {
        return null;
    }

    @Override
    public Action createLicenseFileBrowseAction(InstWizardIntf appView, JTextComponent licenseTextField)
    {
        // The wizard is not passed on, because this chooser is shown without a parent window.
        return new LicenseFileBrowseAction(licenseTextField);
    }

    @Override
    public Map<String, Object> getArchSpecificUIProperties()
    {
        // A new map is built on each call, so changes a caller makes to it do not carry over to
        // later calls.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ScrollBar.track", Color.lightGray);
        map.put("Table.gridColor", Color.lightGray);
        return map;
    }

    /**
     * Sets the button opaque.
     */
    public void configureButton(AbstractButton button, int finishButtonMnemonic)
    {
        // Unlike the base version, opacity is cleared whatever the border, and the mnemonic
        // argument is ignored.
        button.setOpaque(false);
    }

    private static final class LicenseFileBrowseAction extends AbstractAction
    {
        private JTextComponent fLicenseTextField;

        LicenseFileBrowseAction(JTextComponent licenseTextField)
        {
            fLicenseTextField = licenseTextField;
        }

        public void actionPerformed(ActionEvent ae)
        {
            final MJFileChooserPerPlatform fcpp = new MJFileChooserPerPlatform(fLicenseTextField.getText());
            // Only .lic and .dat files are offered, the catch-all filter is removed, and the
            // chosen file must already exist.
            fcpp.addChoosableFileFilter(new FileExtensionFilter("license files", new String[] { "lic", "dat" }, true));
            fcpp.setAcceptAllFileFilterUsed(false);
            fcpp.setFileMustExist(true);
            // Runs when the chooser's state changes; only an approved state with a non-null
            // selection updates the field, so cancelling changes nothing.
            final ChangeListener listener = new ChangeListener() {
                public void stateChanged(ChangeEvent changeEvent)
                {
                    MJFileChooserPerPlatform fc = (MJFileChooserPerPlatform) changeEvent.getSource();
                    if (fc.getState() == JFileChooser.APPROVE_OPTION) {
                        if (fc.getSelectedFile() != null) {
                            // The text is set later on the event dispatch thread, where Swing
                            // components are meant to be updated.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run()
                                {
                                    // Reads the selection from the captured chooser, the same
                                    // object the event came from.
                                    File aFile = fcpp.getSelectedFile();
                                    fLicenseTextField.setText(aFile.getAbsolutePath());
                                }
                            });
                        }
                    }
                }
            };
            // Shown without a parent window; the chooser reports to the listener it is shown with.
            fcpp.showOpenDialog(null, listener);
        }
    }
}
