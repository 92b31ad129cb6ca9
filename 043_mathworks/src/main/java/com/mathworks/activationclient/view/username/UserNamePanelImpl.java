package com.mathworks.activationclient.view.username;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.activationclient.view.CommercialActivationPanelLayout;
import com.mathworks.activationclient.view.UserNameDocument;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.OptionPaneHandler;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * User name page: the login name on this computer of the person who will use the product;
 * changing the proposed name is confirmed first.
 */
final class UserNamePanelImpl extends CommercialActivationPanel implements UserNamePanel {

    private final JButton fNextButton;
    private final UserNameDocument fDocument;

    UserNamePanelImpl(final InstWizardIntf wizard, final UserNamePanelController controller) {
        super(wizard, CommercialActivationComponentName.USERNAME_PANEL);
        final InstUtilResourceBundle res = getResources();

        final JTextComponent top = wizard.getSwingComponentFactory().createLabel(res.getString("user.top"));
        top.setFont(getBoldFont());
        fDocument = new UserNameDocument(res, new OptionPaneHandler() {
            public int show(String message, String title, int messageType, int optionType) {
                return wizard.showPanel(message, title, messageType, optionType);
            }
        });
        final JTextField field = wizard.getSwingComponentFactory().createTextField(CommercialActivationComponentName.USERNAME_USER_NAME_FIELD);
        field.setDocument(fDocument);
        field.setToolTipText(res.getString("user.tooltip"));
        field.getDocument().addDocumentListener(new AdapterDocumentListener(field) {
            protected void setAdapterField(String value) {
                controller.updateMyUserName(value);
            }
        });

        final ButtonFactory factory = wizard.getButtonFactory();
        final JButton backButton = factory.createButton(WIButtonProperties.BACK, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        }, CommercialActivationComponentName.USERNAME_BACK_BUTTON);
        fNextButton = factory.createButton(WIButtonProperties.NEXT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        }, CommercialActivationComponentName.USERNAME_NEXT_BUTTON);
        final JButton cancelButton = factory.createCancelButton(CommercialActivationComponentName.USERNAME_CANCEL_BUTTON);
        final JButton helpButton = factory.createButton(WIButtonProperties.HELP, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.helpButton();
            }
        }, CommercialActivationComponentName.USERNAME_HELP_BUTTON);

        CommercialActivationPanelLayout body = new CommercialActivationPanelLayout(getSpace(), getMainImageWidth());
        body.add(top, 0);
        body.add(wizard.getSwingComponentFactory().createLabelNonWrapping(res.getString("label.username")), 0);
        body.add(field, 0);
        add(body.getPanel(), BorderLayout.NORTH);
        add(layoutButtons(new JButton[]{backButton, fNextButton}, new JButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);
        setDefaults(fNextButton, field, res.getString("user.title"));
    }

    public void setUserNameTextField(String userName) {
        try {
            fDocument.setTextWithoutCheck(userName == null ? "" : userName);
        } catch (BadLocationException e) {
            getApp().exception(e, false);
        }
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
