package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.text.JTextComponent;

/**
 * Removes the checked products: the files and folders the installed list names, and their file
 * associations; Finish ends the uninstaller.
 */
final class UninstallerStatusPanel extends InstallerPanel {

    private static UninstallerStatusPanel instance;

    private final JButton fFinishButton;
    private final JTextComponent fText;

    static synchronized void resetInstance() {
        instance = null;
    }

    static synchronized UninstallerStatusPanel getInstance() {
        if (instance == null) {
            instance = new UninstallerStatusPanel(Installer.getInstance());
        }
        return instance;
    }

    private UninstallerStatusPanel(final InstWizardIntf app) {
        super(app, InstallerComponentName.UNINSTALL_STATUS_PANEL);
        InstUtilResourceBundle res = getResources();
        fFinishButton = app.getButtonFactory().createButton(WIButtonProperties.FINISH, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                app.done();
            }
        }, InstallerComponentName.UNINSTALL_STATUS_FINISH_BUTTON);
        fText = app.getSwingComponentFactory().createLabel("");
        fText.setBorder(BorderFactory.createEmptyBorder(getSpace(), getMainImageWidth(), 0, getSpace()));
        add(fText, BorderLayout.NORTH);
        add(layoutButtons(new JButton[] {fFinishButton}, new JButton[0]), BorderLayout.SOUTH);
        setDefaults(fFinishButton, fFinishButton, res.getString("uninstall.status.title"));
    }

    @Override
    public void flipForwardTo(Flippable previous) {
        InstalledListIntf list = Installer.getInstalledList();
        FileExtensionHandlerFactory.getFileExtensionHandler().removeFileExtensions();
        list.removeProducts(UninstallerPanel.getInstance().getCheckedProducts());
        list.deleteEmptyDirs();
        list.updateFile();
        fText.setText(getResources().getString("uninstall.status.done"));
        super.flipForwardTo(previous);
    }

    public JButton getNextButton() {
        return fFinishButton;
    }
}
