package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.text.JTextComponent;

/**
 * The last page: the install is complete; Finish ends the installer.
 */
final class CompletePanel extends InstallerPanel {

    private static CompletePanel instance;

    private final JButton fFinishButton;

    static synchronized void resetInstance() {
        instance = null;
    }

    static synchronized CompletePanel getInstance() {
        if (instance == null) {
            instance = new CompletePanel(Installer.getInstance());
        }
        return instance;
    }

    private CompletePanel(final InstWizardIntf app) {
        super(app, InstallerComponentName.COMPLETE_PANEL);
        InstUtilResourceBundle res = getResources();
        fFinishButton = app.getButtonFactory().createButton(WIButtonProperties.FINISH, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                app.done();
            }
        }, InstallerComponentName.COMPLETE_NEXT_BUTTON);
        JTextComponent text = app.getSwingComponentFactory().createLabel(res.getString("complete.text"));
        text.setBorder(BorderFactory.createEmptyBorder(getSpace(), getMainImageWidth(), 0, getSpace()));
        add(text, BorderLayout.NORTH);
        add(layoutButtons(new JButton[] {fFinishButton}, new JButton[0]), BorderLayout.SOUTH);
        setDefaults(fFinishButton, fFinishButton, res.getString("complete.title"));
    }

    public JButton getNextButton() {
        return fFinishButton;
    }
}
