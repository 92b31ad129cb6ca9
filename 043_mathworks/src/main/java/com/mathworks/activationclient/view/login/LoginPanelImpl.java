package com.mathworks.activationclient.view.login;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.activationclient.view.CommercialActivationPanelLayout;
import com.mathworks.activationclient.view.licensefile.LicenseFileTextField;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Sign-in page: an account's e-mail address and password, or a new account, or a licence file
 * that the account activates.
 */
final class LoginPanelImpl extends CommercialActivationPanel implements LoginPanel {

    private final JButton fNextButton;
    private final JRadioButton fLogin;
    private final JRadioButton fCreate;
    private final JRadioButton fLicense;
    private final JTextField fEmail;
    private final JPasswordField fPassword;
    private final JTextField fLicenseFile;
    private final JButton fBrowse;

    LoginPanelImpl(InstWizardIntf wizard, final LoginPanelController controller) {
        super(wizard, CommercialActivationComponentName.AC_LOGIN_PANEL);
        final InstUtilResourceBundle res = getResources();
        final SwingComponentFactory swing = wizard.getSwingComponentFactory();

        final JTextComponent top = swing.createLabel(res.getString("login.top"));
        top.setFont(getBoldFont());
        fLogin = radio(res.getString("login.login"), CommercialActivationComponentName.AC_LOGIN_LOGIN_RB);
        fCreate = radio(res.getString("login.create"), CommercialActivationComponentName.AC_LOGIN_CREATE_ACCOUNT_RB);
        fLicense = radio(res.getString("login.license"), CommercialActivationComponentName.AC_LOGIN_LICENSE_RB);
        ButtonGroup group = new ButtonGroup();
        group.add(fLogin);
        group.add(fCreate);
        group.add(fLicense);

        fEmail = swing.createTextField(CommercialActivationComponentName.AC_LOGIN_EMAIL_FIELD);
        fEmail.getAccessibleContext().setAccessibleName(res.getString("label.email"));
        fEmail.getDocument().addDocumentListener(new AdapterDocumentListener(fEmail) {
            protected void setAdapterField(String value) {
                controller.setEmailAddress(value);
            }
        });
        fPassword = swing.createPasswordField(CommercialActivationComponentName.AC_LOGIN_PASSWORD_FIELD);
        fPassword.getAccessibleContext().setAccessibleName(res.getString("label.password"));
        fPassword.getDocument().addDocumentListener(new AdapterDocumentListener(fPassword) {
            protected void setAdapterField(String value) {
                controller.setPassword(value);
            }
        });
        fLicenseFile = new LicenseFileTextField(wizard, this, CommercialActivationComponentName.AC_LOGIN_LICENSE_FIELD, controller);
        fBrowse = new JButton(wizard.getArchGui().createLicenseFileBrowseAction(wizard, fLicenseFile));
        fBrowse.setText(res.getString("button.browse"));
        fBrowse.setName(CommercialActivationComponentName.AC_LOGIN_BROWSE_BUTTON.toString());

        fLogin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.setLoggingIn();
            }
        });
        fCreate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.setCreatingAccount();
            }
        });
        fLicense.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.setActivatingOnlineFromLicenseFile();
            }
        });

        final ButtonFactory factory = wizard.getButtonFactory();
        final JButton backButton = factory.createButton(WIButtonProperties.BACK, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        }, CommercialActivationComponentName.AC_LOGIN_BACK_BUTTON);
        fNextButton = factory.createButton(WIButtonProperties.NEXT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        }, CommercialActivationComponentName.AC_LOGIN_NEXT_BUTTON);
        final JButton cancelButton = factory.createCancelButton(CommercialActivationComponentName.AC_LOGIN_CANCEL_BUTTON);
        final JButton helpButton = factory.createButton(WIButtonProperties.HELP, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.helpButton();
            }
        }, CommercialActivationComponentName.AC_LOGIN_HELP_BUTTON);

        CommercialActivationPanelLayout body = new CommercialActivationPanelLayout(getSpace(), getMainImageWidth());
        body.add(top, 0);
        body.add(fLogin, 0);
        body.add(swing.createLabelNonWrapping(res.getString("label.email")), 1);
        body.add(fEmail, 1);
        body.add(swing.createLabelNonWrapping(res.getString("label.password")), 1);
        body.add(fPassword, 1);
        body.add(fCreate, 0);
        body.add(fLicense, 0);
        body.add(fLicenseFile, 1);
        body.add(fBrowse, 1);
        add(body.getPanel(), BorderLayout.NORTH);
        add(layoutButtons(new JButton[]{backButton, fNextButton}, new JButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);
        setDefaults(fNextButton, fEmail, res.getString("login.title"));
    }

    private static JRadioButton radio(String text, CommercialActivationComponentName name) {
        JRadioButton button = new JRadioButton(text);
        button.setName(name.toString());
        button.setOpaque(false);
        return button;
    }

    public void setLoggingInOption() {
        fLogin.setSelected(true);
        enableFields();
    }

    public void setCreateAccountOption() {
        fCreate.setSelected(true);
        enableFields();
    }

    public void setProvideLicenseFile() {
        fLicense.setSelected(true);
        enableFields();
    }

    private void enableFields() {
        fEmail.setEnabled(!fCreate.isSelected());
        fPassword.setEnabled(!fCreate.isSelected());
        fLicenseFile.setEnabled(fLicense.isSelected());
        fBrowse.setEnabled(fLicense.isSelected());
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
