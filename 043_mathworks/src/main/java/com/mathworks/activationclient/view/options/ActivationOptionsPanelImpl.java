package com.mathworks.activationclient.view.options;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.activationclient.view.CommercialActivationPanelLayout;
import com.mathworks.activationclient.view.licensefile.LicenseFileTextField;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Offline page: "I have a licence file" (its path, with Browse) or "I do not have a licence
 * file" (the next steps follow).
 */
final class ActivationOptionsPanelImpl extends CommercialActivationPanel implements ActivationOptionsPanel {

    private final JButton fNextButton;
    private final JTextField fLicenseFile;
    private final JButton fBrowse;

    ActivationOptionsPanelImpl(InstWizardIntf wizard, final ActivationOptionsPanelController controller) {
        super(wizard, CommercialActivationComponentName.AC_OPTIONS_PANEL);
        final InstUtilResourceBundle res = getResources();

        final JTextComponent top = wizard.getSwingComponentFactory().createLabel(res.getString("options.top"));
        top.setFont(getBoldFont());
        final JRadioButton haveFile = new JRadioButton(res.getString("options.file"));
        haveFile.setName(CommercialActivationComponentName.AC_OPTIONS_RB1.toString());
        final JRadioButton noFile = new JRadioButton(res.getString("options.nofile"));
        noFile.setName(CommercialActivationComponentName.AC_OPTIONS_RB2.toString());
        ButtonGroup group = new ButtonGroup();
        group.add(haveFile);
        group.add(noFile);
        haveFile.setOpaque(false);
        noFile.setOpaque(false);
        haveFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.activatingFromLicenseFile(true);
            }
        });
        noFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.activatingFromLicenseFile(false);
            }
        });

        fLicenseFile = new LicenseFileTextField(wizard, this, CommercialActivationComponentName.AC_OPTIONS_LICENSE_FIELD, controller);
        fBrowse = new JButton(wizard.getArchGui().createLicenseFileBrowseAction(wizard, fLicenseFile));
        fBrowse.setText(res.getString("button.browse"));
        fBrowse.setName(CommercialActivationComponentName.AC_OPTIONS_BROWSE_BUTTON.toString());

        final ButtonFactory factory = wizard.getButtonFactory();
        final JButton backButton = factory.createButton(WIButtonProperties.BACK, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        }, CommercialActivationComponentName.AC_OPTIONS_BACK_BUTTON);
        fNextButton = factory.createButton(WIButtonProperties.NEXT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        }, CommercialActivationComponentName.AC_OPTIONS_NEXT_BUTTON);
        final JButton cancelButton = factory.createCancelButton(CommercialActivationComponentName.AC_OPTIONS_CANCEL_BUTTON);
        final JButton helpButton = factory.createButton(WIButtonProperties.HELP, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.helpButton();
            }
        }, CommercialActivationComponentName.AC_OPTIONS_HELP_BUTTON);

        CommercialActivationPanelLayout body = new CommercialActivationPanelLayout(getSpace(), getMainImageWidth());
        body.add(top, 0);
        body.add(haveFile, 0);
        body.add(fLicenseFile, 1);
        body.add(fBrowse, 1);
        body.add(noFile, 0);
        add(body.getPanel(), BorderLayout.NORTH);
        add(layoutButtons(new JButton[]{backButton, fNextButton}, new JButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);
        setDefaults(fNextButton, haveFile, res.getString("options.title"));
    }

    public void setLicenseSelectionEnabled(boolean enabled) {
        fLicenseFile.setEnabled(enabled);
        fBrowse.setEnabled(enabled);
    }

    public JButton getNextButton() {
        return fNextButton;
    }

    public void setNextButtonEnabled(boolean enabled) {
        fNextButton.setEnabled(enabled);
    }

    public WIPanel getPanel() {
        return this;
    }
}
