/*
 * Builds the create-account step of the activation wizard: explanatory text, labeled fields for
 * email, first name, last name and activation key, a privacy policy label, and Back, Next, Cancel
 * and Help buttons. Each field's document gets an adapter listener whose setAdapterField forwards
 * the text to the matching controller setter, and preDisplay pushes all four current values again
 * before calling the superclass. The key field takes its mask from the controller and is prefilled
 * from the controller's key only when validateActivationKey accepts it. Content is laid out in a
 * two-column GridBag grid, with labels in column 1 and inputs in column 2.
 */
package com.mathworks.activationclient.view.create;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.mlwebservices.AccountFactoryImpl;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

final class CreateAccountPanelImpl
    extends CommercialActivationPanel
    implements CreateAccountPanel {
    private final JButton nextButton;
    private final JButton backButton;
    /**
     * Kept for preDisplay and the help action; it is the same object as the constructor's
     * panelController.
     */
    private final CreateAccountPanelController controller;
    private final JTextComponent emailField;
    private final JTextComponent firstNameField;
    private final JTextComponent lastNameField;
    private final JTextComponent activationKeyField;

    CreateAccountPanelImpl(final InstWizardIntf fWizardInterface,
                           final CreateAccountPanelController panelController) {
        super(fWizardInterface, CommercialActivationComponentName.AC_CREATE_PANEL);
        controller = panelController;

        final InstUtilResourceBundle resources = fWizardInterface.getResources();
        // The mask is read first because the factory needs it to build the key field.
        final String activationKeyMask = panelController.getActivationKeyMask();

        final SwingComponentFactory componentFactory = fWizardInterface.getSwingComponentFactory();
        activationKeyField = componentFactory.createActivationKeyField(this, activationKeyMask, CommercialActivationComponentName.AC_CREATE_ACTIVATION_KEY_FIELD);
        new SelectAllOnFocusListener(activationKeyField);

        // Create buttons
        final ButtonFactory buttonFactory = fWizardInterface.getButtonFactory();
        backButton = buttonFactory.createButton(WIButtonProperties.BACK,
                                                new AbstractAction() {
                                                    public void actionPerformed(ActionEvent evt) {
                                                        panelController.backButton();
                                                    }
                                                }, CommercialActivationComponentName.AC_CREATE_BACK_BUTTON);

        nextButton = buttonFactory.createButton(WIButtonProperties.NEXT,
                                                new AbstractAction() {
                                                    public void actionPerformed(ActionEvent evt) {
                                                        panelController.nextButton();
                                                    }
                                                }, CommercialActivationComponentName.AC_CREATE_NEXT_BUTTON);

        final JButton cancelButton = buttonFactory.createCancelButton(CommercialActivationComponentName.AC_CREATE_CANCEL_BUTTON);
        final JButton helpButton = buttonFactory.createButton(WIButtonProperties.HELP,
                                                              new AbstractAction() {
                                                                  public void actionPerformed(ActionEvent evt) {
                                                                      // Uses the controller field where the other actions
                                                                      // use panelController; both refer to the same
                                                                      // controller.
                                                                      controller.helpButton();
                                                                  }
                                                              },
                                                              CommercialActivationComponentName.AC_CREATE_HELP_BUTTON);

        // Display a bold title, followed by the non-bold text
        final String boldStr = resources.getString("create.bold");
        final WIEditorPane boldLabel = new WIEditorPane(fWizardInterface, boldStr);

        final String normalStr = resources.getString("create.text");
        final WIEditorPane normalLabel = new WIEditorPane(fWizardInterface, normalStr);

        // Make labels for the email, first name, last name and key fields
        final String emailStr = resources.getString("label.email");
        final JTextComponent emailLabel = componentFactory.createLabel(emailStr);

        final String nameStr = resources.getString("label.first");
        final JTextComponent nameLabel = componentFactory.createLabel(nameStr);

        final String lnameStr = resources.getString("label.last");
        final JTextComponent lnameLabel = componentFactory.createLabel(lnameStr);

        final String keyStr = resources.getString("label.key");
        final JTextComponent keyLabel = componentFactory.createLabel(keyStr);
        final String secondLabel = resources.getString("create.bottom");
        final WIEditorPane secondText = new WIEditorPane(fWizardInterface, secondLabel);

        // Make the text fields
        emailField = componentFactory.createTextField(CommercialActivationComponentName.AC_CREATE_EMAIL_FIELD);
        // Each field's accessible name is the text of its label, since the label is a separate
        // component.
        emailField.getAccessibleContext().setAccessibleName(emailStr);
        // Whatever string the adapter passes to setAdapterField is forwarded unchanged to the
        // controller; the first-name, last-name and key fields below follow the same pattern.
        emailField.getDocument().addDocumentListener(new AdapterDocumentListener(emailField) {
            protected void setAdapterField(String string) {
                panelController.updateEmailAddress(string);
            }
        });

        firstNameField = componentFactory.createTextField(CommercialActivationComponentName.AC_CREATE_FIRST_NAME_FIELD);
        firstNameField.getAccessibleContext().setAccessibleName(nameStr);
        firstNameField.getDocument().addDocumentListener(new AdapterDocumentListener(firstNameField) {
            protected void setAdapterField(String string) {
                panelController.updateFirstName(string);
            }
        });

        lastNameField = componentFactory.createTextField(CommercialActivationComponentName.AC_CREATE_LAST_NAME_FIELD);
        lastNameField.getAccessibleContext().setAccessibleName(lnameStr);
        lastNameField.getDocument().addDocumentListener(new AdapterDocumentListener(lastNameField) {
            protected void setAdapterField(String string) {
                panelController.updateLastName(string);
            }
        });

        // Add to the activation key field's document
        activationKeyField.getAccessibleContext().setAccessibleName(keyStr);
        final Document document = activationKeyField.getDocument();
        // The stored key is read before prefilling; the listener is attached before the setText
        // call below, so it also sees the edit that the prefill makes.
        final String activationKey = panelController.getActivationKey();
        document.addDocumentListener(new AdapterDocumentListener(activationKeyField) {
            protected void setAdapterField(String string) {
                panelController.setActivationKey(string);
            }
        });

        // Prefills only a non-null key that validateActivationKey accepts; a null or rejected key
        // leaves the field as the factory created it, and no error is shown.
        if (activationKey != null) {
            if (AccountFactoryImpl.validateActivationKey(activationKey)) {
                activationKeyField.setText(activationKey);
            }
        }

        final JComponent privacyPolicyComponent = componentFactory.createPrivacyPolicyLabel(fWizardInterface);

        // Back and Next form one button group and Cancel and Help the other, docked along the
        // bottom.
        add(layoutButtons(new JButton[]{backButton, nextButton},
                          new JButton[]{cancelButton, helpButton}),
            BorderLayout.SOUTH);

        // Add the content components
        final JPanel centerPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        // Half gap used between rows and between a label and its field; integer division, so a
        // space of 10 gives 5 and a space of 9 gives 4.
        final int src = space / 2;
        add(centerPanel, BorderLayout.CENTER);

        final GridBagConstraints pos = new GridBagConstraints();

        pos.anchor = GridBagConstraints.NORTHWEST;
        pos.gridx = 1;
        pos.fill = GridBagConstraints.HORIZONTAL;

        // Bold text
        pos.gridheight = 1;
        // Heading and body text span both columns; the field rows below drop to a gridwidth of 1.
        pos.gridwidth = 2;
        final int mainImageWidth = getMainImageWidth();
        // In column 1 every row's left inset is the main image width, which keeps all content to
        // the right of that width.
        pos.insets = new Insets(space, mainImageWidth, src, space);
        centerPanel.add(boldLabel, pos);

        // Normal text label
        pos.gridy = 1;
        pos.insets = new Insets(src, mainImageWidth, src, space);
        centerPanel.add(normalLabel, pos);

        // Email
        pos.gridy = 2;
        // WEST centers each label vertically against its field instead of pinning it to the top of
        // the row.
        pos.anchor = GridBagConstraints.WEST;
        pos.gridwidth = 1;
        pos.insets = new Insets(src, mainImageWidth, src, src);
        centerPanel.add(emailLabel, pos);

        pos.gridx = 2;
        // Only column 2 gets horizontal weight, so any extra width goes to the input fields.
        pos.weightx = 1;
        pos.insets = new Insets(src, src, src, space);
        centerPanel.add(emailField, pos);

        // First name
        pos.gridx = 1;
        pos.gridy = 3;
        pos.gridheight = 1;
        // weightx is reset so the first-name label does not also give column 1 a weight of 1;
        // column 2 keeps its weight from the email field, because GridBag uses the largest weight
        // in a column.
        pos.weightx = 0;
        pos.insets = new Insets(src, mainImageWidth, src, src);
        centerPanel.add(nameLabel, pos);

        pos.gridx = 2;
        pos.insets = new Insets(src, src, src, space);
        centerPanel.add(firstNameField, pos);

        // Last name
        pos.gridx = 1;
        pos.gridy = 4;
        pos.insets = new Insets(src, mainImageWidth, src, src);
        centerPanel.add(lnameLabel, pos);

        pos.gridx = 2;
        pos.insets = new Insets(src, src, src, space);
        centerPanel.add(lastNameField, pos);

        // Activation Key
        pos.gridx = 1;
        pos.gridy = 5;
        pos.insets = new Insets(src, mainImageWidth, src, src);
        centerPanel.add(keyLabel, pos);

        pos.gridx = 2;
        // NONE keeps the key field at its preferred size instead of stretching it across column 2
        // like the text fields above.
        pos.fill = GridBagConstraints.NONE;
        pos.insets = new Insets(src, src, src, space);
        centerPanel.add(activationKeyField, pos);

        // Second text label
        pos.gridx = 1;
        pos.gridy = 6;
        // Restores the top-left anchor, the horizontal fill and the two-column span that the field
        // rows changed.
        pos.anchor = GridBagConstraints.NORTHWEST;
        pos.fill = GridBagConstraints.HORIZONTAL;
        pos.gridwidth = 2;
        pos.insets = new Insets(src, mainImageWidth, src, src);
        centerPanel.add(secondText, pos);

        // Privacy Policy
        pos.anchor = GridBagConstraints.LAST_LINE_START;
        pos.gridy = 7;
        // Uses the full space on every side, including the left, instead of the main image width.
        pos.insets = new Insets(space, space, space, space);
        pos.weighty = 1;
        centerPanel.add(privacyPolicyComponent, pos);

        final String titleStr = resources.getString("create.title");
        setDefaults(nextButton, emailField, titleStr);

        centerPanel.setOpaque(false);
    }

    /**
     * Sends the current text of all four fields to the controller whether or not any document
     * event reached it, including the key field as it is currently shown. The controller is
     * updated before the superclass preDisplay runs.
     */
    public void preDisplay() {
        // Force the contents of the fields to be saved.
        controller.updateEmailAddress(emailField.getText());
        controller.updateFirstName(firstNameField.getText());
        controller.updateLastName(lastNameField.getText());
        controller.setActivationKey(activationKeyField.getText());
        super.preDisplay();
    }

    public JButton getNextButton() {
        return nextButton;
    }

    /**
     * Toggles only Next; Back, Cancel and Help are left as they are.
     */
    public void setNextButtonEnabled(boolean bool) {
        nextButton.setEnabled(bool);
    }

    public WIPanel getPanel() {
        return this;
    }

    /**
     * These package-private accessors expose the components only to code in this package.
     */
    JTextComponent getKeyField() {
        return activationKeyField;
    }

    JTextComponent getEmailField() {
        return emailField;
    }

    JTextComponent getLnameField() {
        return lastNameField;
    }

    JTextComponent getNameField() {
        return firstNameField;
    }

    JButton getBackButton() {
        return backButton;
    }
}
