package com.mathworks.activationclient.view.other;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.activationclient.view.CommercialActivationPanelLayout;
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
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Activate-for page: for the administrator (login name) or for another user (first and last
 * name, e-mail address, login name).
 */
final class ActivateOtherPanelImpl extends CommercialActivationPanel implements ActivateOtherPanel {

    private final JButton fNextButton;
    private final JRadioButton fSelf;
    private final JRadioButton fOther;
    private final JTextField fMyUserName;
    private final JTextField fFirstName;
    private final JTextField fLastName;
    private final JTextField fEmail;
    private final JTextField fOtherUserName;
    private boolean fUserNameRequired = true;

    ActivateOtherPanelImpl(InstWizardIntf wizard, final ActivateOtherPanelController controller) {
        super(wizard, CommercialActivationComponentName.OTHER_PANEL);
        final InstUtilResourceBundle res = getResources();
        final SwingComponentFactory swing = wizard.getSwingComponentFactory();

        final JTextComponent top = swing.createLabel(res.getString("other.top"));
        top.setFont(getBoldFont());
        fSelf = new JRadioButton(res.getString("other.self"));
        fSelf.setName(CommercialActivationComponentName.OTHER_SELF_RB.toString());
        fOther = new JRadioButton(res.getString("other.other"));
        fOther.setName(CommercialActivationComponentName.OTHER_OTHER_RB.toString());
        ButtonGroup group = new ButtonGroup();
        group.add(fSelf);
        group.add(fOther);
        fSelf.setOpaque(false);
        fOther.setOpaque(false);
        fSelf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.activatingForSelf();
            }
        });
        fOther.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.activatingForOther();
            }
        });

        fMyUserName = swing.createTextField(CommercialActivationComponentName.OTHER_MY_USERNAME_FIELD);
        fMyUserName.setToolTipText(res.getString("other.username.tooltip"));
        fMyUserName.getDocument().addDocumentListener(new AdapterDocumentListener(fMyUserName) {
            protected void setAdapterField(String value) {
                controller.setUserNameForSelf(value);
            }
        });
        fFirstName = swing.createTextField(CommercialActivationComponentName.OTHER_FIRST_NAME_FIELD);
        fFirstName.getDocument().addDocumentListener(new AdapterDocumentListener(fFirstName) {
            protected void setAdapterField(String value) {
                controller.setFirstNameForOther(value);
            }
        });
        fLastName = swing.createTextField(CommercialActivationComponentName.OTHER_LAST_NAME_FIELD);
        fLastName.getDocument().addDocumentListener(new AdapterDocumentListener(fLastName) {
            protected void setAdapterField(String value) {
                controller.setLastNameForOther(value);
            }
        });
        fEmail = swing.createTextField(CommercialActivationComponentName.OTHER_EMAIL_FIELD);
        fEmail.getDocument().addDocumentListener(new AdapterDocumentListener(fEmail) {
            protected void setAdapterField(String value) {
                controller.setEmailForOther(value);
            }
        });
        fOtherUserName = swing.createTextField(CommercialActivationComponentName.OTHER_OTHER_USERNAME_FIELD);
        fOtherUserName.setToolTipText(res.getString("other.username.tooltip"));
        fOtherUserName.getDocument().addDocumentListener(new AdapterDocumentListener(fOtherUserName) {
            protected void setAdapterField(String value) {
                controller.setUserNameForOther(value);
            }
        });

        final ButtonFactory factory = wizard.getButtonFactory();
        final JButton backButton = factory.createButton(WIButtonProperties.BACK, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        }, CommercialActivationComponentName.OTHER_BACK_BUTTON);
        fNextButton = factory.createButton(WIButtonProperties.NEXT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        }, CommercialActivationComponentName.OTHER_NEXT_BUTTON);
        final JButton cancelButton = factory.createCancelButton(CommercialActivationComponentName.OTHER_CANCEL_BUTTON);
        final JButton helpButton = factory.createButton(WIButtonProperties.HELP, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.helpButton();
            }
        }, CommercialActivationComponentName.OTHER_HELP_BUTTON);

        CommercialActivationPanelLayout body = new CommercialActivationPanelLayout(getSpace(), getMainImageWidth());
        body.add(top, 0);
        body.add(fSelf, 0);
        body.add(swing.createLabelNonWrapping(res.getString("label.username")), 1);
        body.add(fMyUserName, 1);
        body.add(fOther, 0);
        body.add(swing.createLabelNonWrapping(res.getString("label.firstname")), 1);
        body.add(fFirstName, 1);
        body.add(swing.createLabelNonWrapping(res.getString("label.lastname")), 1);
        body.add(fLastName, 1);
        body.add(swing.createLabelNonWrapping(res.getString("label.email")), 1);
        body.add(fEmail, 1);
        body.add(swing.createLabelNonWrapping(res.getString("label.username")), 1);
        body.add(fOtherUserName, 1);
        add(body.getPanel(), BorderLayout.NORTH);
        add(layoutButtons(new JButton[]{backButton, fNextButton}, new JButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);
        setDefaults(fNextButton, fSelf, res.getString("other.title"));
    }

    public void setActivatingSelf() {
        fSelf.setSelected(true);
        enableFields();
    }

    public void setActivatingOther() {
        fOther.setSelected(true);
        enableFields();
    }

    public void setUserNameRequired(boolean required) {
        fUserNameRequired = required;
        enableFields();
    }

    private void enableFields() {
        boolean other = fOther.isSelected();
        fMyUserName.setEnabled(!other && fUserNameRequired);
        fFirstName.setEnabled(other);
        fLastName.setEnabled(other);
        fEmail.setEnabled(other);
        fOtherUserName.setEnabled(other && fUserNameRequired);
    }

    public void setUserNameFieldText(String userName) {
        fMyUserName.setText(userName);
    }

    public void setOtherFirstName(String firstName) {
        fFirstName.setText(firstName);
    }

    public void setOtherLastName(String lastName) {
        fLastName.setText(lastName);
    }

    public void setOtherEmailAddress(String emailAddress) {
        fEmail.setText(emailAddress);
    }

    public void setOtherUserName(String userName) {
        fOtherUserName.setText(userName);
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
