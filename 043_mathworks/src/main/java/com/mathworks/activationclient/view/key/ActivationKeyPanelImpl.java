/*
 * Lays out the activation key step: a bold heading, a label and masked key field, and an
 * explanatory text built from resources and the root directory. A bar of Back, Next, Cancel and
 * Help buttons sits below. Every change to the key field's document goes to updateActivationKey,
 * and preDisplay sends the field's text again before the panel shows. This keeps the controller's
 * key in step with the field. Back, Next and Help delegate to the same controller that the panel
 * registers with at the end of construction.
 */
package com.mathworks.activationclient.view.key;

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
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

final class ActivationKeyPanelImpl extends CommercialActivationPanel implements ActivationKeyPanel {

    private final JButton fNextButton;
    private final ActivationKeyPanelController controller;
    private final JTextComponent keyField;
    private final JButton backButton;

    ActivationKeyPanelImpl(InstWizardIntf wizard, final ActivationKeyPanelController keyController) {
        super(wizard, CommercialActivationComponentName.AC_KEY_PANEL);

        controller = keyController;
        final InstUtilResourceBundle res = getResources();

        final String labelAK = res.getString("label.key");
        final SwingComponentFactory swing = wizard.getSwingComponentFactory();
        final JTextComponent akLabel = swing.createLabel(labelAK);

        // getActivationKeyMask is read once, here, so the field keeps the mask the controller
        // returned at construction.
        keyField = swing.createActivationKeyField(this, keyController.getActivationKeyMask(), CommercialActivationComponentName.AC_KEY_AK_FIELD);
        // No reference to the listener is kept; it is created only for its effect on keyField.
        new SelectAllOnFocusListener(keyField);
        // Each edit hands the field's value to updateActivationKey, so the controller follows the
        // text as it is typed.
        keyField.getDocument().addDocumentListener(new AdapterDocumentListener(keyField) {
            protected void setAdapterField(String value) {
                keyController.updateActivationKey(value);
            }
        });

        final ButtonFactory factory = wizard.getButtonFactory();

        backButton = factory.createButton(WIButtonProperties.BACK, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                keyController.backButton();
            }
        }, CommercialActivationComponentName.AC_KEY_BACK_BUTTON);
        fNextButton = factory.createButton(WIButtonProperties.NEXT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                keyController.nextButton();
            }
        }, CommercialActivationComponentName.AC_KEY_NEXT_BUTTON);

        final JButton cancelButton = factory.createCancelButton(CommercialActivationComponentName.AC_KEY_CANCEL_BUTTON);
        final JButton helpButton = factory.createButton(WIButtonProperties.HELP, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Reads the controller field, which holds the same object as keyController.
                controller.helpButton();
            }
        }, CommercialActivationComponentName.AC_KEY_HELP_BUTTON);

        final String topLabel = res.getString("key.top");
        final JComponent topComponent = swing.createLabel(topLabel);
        topComponent.setFont(getBoldFont());

        final String pattern = res.getString("key.bottom");
        final MessageFormat formatBelow = new MessageFormat(pattern);
        // The root directory, a separator and the formatted help.select text are joined into one
        // argument that fills key.bottom. For example, a root of /r, a separator of / and a
        // help.select pattern of h{0}k.html give /r/h/k.html.
        final String belowText = formatBelow.format(new Object[]{keyController.getRootDir() + File.separator + new MessageFormat(res.getString("help.select")).format(new Object[]{File.separator})});
        // Despite its name, this pane holds belowText and goes in the third row, under the key
        // field.
        final WIEditorPane aboveText = new WIEditorPane(wizard, belowText);

        // Back and Next go in the first array, and Cancel and Help in the second.
        add(layoutButtons(new JButton[]{backButton, fNextButton}, new JButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);

        final JPanel gridBagPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfSpace = space / 2;
        add(gridBagPanel, BorderLayout.NORTH);
        final GridBagConstraints gb = new GridBagConstraints();
        gb.gridy = 0;
        gb.anchor = GridBagConstraints.WEST;
        gb.fill = GridBagConstraints.HORIZONTAL;
        final int msgWidth = getMainImageWidth();
        gb.insets = new Insets(space, msgWidth, halfSpace, space);

        gb.gridx = 1;
        gb.gridheight = 1;
        gb.gridwidth = 2;
        // Row 0: the heading spans both columns.
        gridBagPanel.add(topComponent, gb);

        gb.gridy++;
        gb.gridwidth = 1;
        gb.insets = new Insets(halfSpace, msgWidth, halfSpace, halfSpace);
        // Row 1, column 1: the key label, with half-space insets on its right side next to the
        // field.
        gridBagPanel.add(akLabel, gb);
        gb.gridx = 2;
        // fill NONE keeps the key field at its preferred width, while weightx 1 gives its column
        // the spare width.
        gb.fill = GridBagConstraints.NONE;
        gb.weightx = 1;
        gb.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        gridBagPanel.add(keyField, gb);

        gb.gridx = 1;
        gb.gridy++;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.gridwidth = 2;
        gb.weighty = 1;
        gb.insets = new Insets(halfSpace, msgWidth, space, space);
        // Row 2: the explanatory text spans both columns, and weighty 1 pushes the spare height
        // here so the rows stay at the top.
        gridBagPanel.add(aboveText, gb);

        String titleText = res.getString("key.title");
        // keyField goes to setDefaults in the place where FinalPanelImpl passes its Finish button.
        setDefaults(fNextButton, keyField, titleText);

        // The panel registers itself before construction ends; the factory then calls setPanel
        // again with the same object.
        keyController.setPanel(this);
        gridBagPanel.setOpaque(false);
    }

    public void preDisplay() {
        // Sends the current text every time the panel is about to show, even if no document event
        // has fired since the last update.
        controller.updateActivationKey(keyField.getText());
        super.preDisplay();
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

    /**
     * Package-private accessors for the Back button and the key field, outside the
     * ActivationKeyPanel interface.
     */
    JButton getBackButton() {
        return backButton;
    }

    JTextComponent getKeyField() {
        return keyField;
    }

}
