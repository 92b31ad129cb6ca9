/*
 * Builds the confirmation step of the activation wizard as a Swing panel: a bold heading above a
 * scrollable printable editor pane, with Back, Activate, Cancel and Help buttons along the bottom.
 * Back, Activate and Help each forward their click to the controller passed in, and the panel's
 * only fields are its components. The controller later supplies the text to show through
 * setConfirmationText, which replaces the pane's content and moves the caret back to the start.
 */
package com.mathworks.activationclient.view.confirm;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.ButtonProperties;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

final class ConfirmationPanelImpl
    extends CommercialActivationPanel
    implements ConfirmationPanel {
    /**
     * Holds the confirmation text; it is created empty and filled only through
     * setConfirmationText.
     */
    private final JTextComponent fEditorPane;
    private final JButton fNextButton;
    private final JButton fBackButton;

    ConfirmationPanelImpl(final InstWizardIntf fWizardInterface, final ConfirmationPanelController controller) {
        super(fWizardInterface, CommercialActivationComponentName.CONFIRM_PANEL);

        // Create buttons
        final ButtonFactory buttonFactory = fWizardInterface.getButtonFactory();
        fBackButton = buttonFactory.createButton(WIButtonProperties.BACK,
                                                 new AbstractAction() {
                                                     public void actionPerformed(ActionEvent evt) {
                                                         controller.backButton();
                                                     }
                                                 }, CommercialActivationComponentName.CONFIRM_BACK_BUTTON);

        final InstUtilResourceBundle resources = getResources();
        // The forward button is built from inline properties instead of the stock NEXT set, so its
        // text comes from the button.activate resource and its mnemonic is the A key, while its
        // click still goes to controller.nextButton.
        fNextButton = buttonFactory.createButton(new ButtonProperties() {
            public String getText(InstUtilResourceBundle bundle) {
                // Reads from the panel's resources captured above, not from the bundle argument
                // passed in.
                return resources.getString("button.activate");
            }

            public int getMnemonic(InstUtilResourceBundle bundle) {
                return KeyEvent.VK_A;
            }

            public String getAccessibleName(InstUtilResourceBundle bundle) {
                // The accessible name is the same as the visible text.
                return getText(bundle);
            }
        }, new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                controller.nextButton();
            }
        }, CommercialActivationComponentName.CONFIRM_NEXT_BUTTON);

        // Unlike the other three buttons, Cancel is given no action here.
        final JButton cancelButton = buttonFactory.createCancelButton(CommercialActivationComponentName.CONFIRM_CANCEL_BUTTON);
        final JButton helpButton = buttonFactory.createButton(WIButtonProperties.HELP,
                                                              new AbstractAction() {
                                                                  public void actionPerformed(ActionEvent evt) {
                                                                      controller.helpButton();
                                                                  }
                                                              },
                                                              CommercialActivationComponentName.CONFIRM_HELP_BUTTON);


        // Display a bold title, followed by a confirmation scroller
        final String boldStr = resources.getString("confirm.bold");

        final SwingComponentFactory componentFactory = fWizardInterface.getSwingComponentFactory();
        final JComponent boldLabel = componentFactory.createLabel(boldStr);
        boldLabel.setFont(getBoldFont());

        fEditorPane = componentFactory.createPrintableEditorPane(fWizardInterface, "", CommercialActivationComponentName.CONFIRM_TEXT_PANE);

        final JScrollPane jScrollPane = new JScrollPane(fEditorPane);
        // A zero preferred viewport size stops long confirmation text from inflating the panel's
        // preferred size; the scroll pane gets its room from the weights set below instead.
        jScrollPane.getViewport().setPreferredSize(new Dimension(0, 0));

        // Attach the button into the dialog
        add(layoutButtons(new JButton[]{fBackButton, fNextButton}, new JButton[]{cancelButton, helpButton}),
            BorderLayout.SOUTH);

        // Add the content components
        final JPanel jPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        // Half gap used between the stacked components; integer division, so a space of 7 gives 3.
        final int src = space / 2;
        add(jPanel, BorderLayout.CENTER);

        final GridBagConstraints pos = new GridBagConstraints();

        pos.anchor = GridBagConstraints.NORTHWEST;
        pos.gridx = 1;
        pos.fill = GridBagConstraints.HORIZONTAL;

        // Bold text
        pos.gridheight = 1;
        final int mainImageWidth = getMainImageWidth();
        // The left inset equals the main image width, so the text starts to the right of that
        // width; the top uses the full space and the bottom the half gap shared with the row
        // below.
        pos.insets = new Insets(space, mainImageWidth, src, space);
        jPanel.add(boldLabel, pos);

        pos.gridy = 1;
        // Unlike the heading, the scroller fills in both directions and takes all spare space
        // through weights of 1.
        pos.fill = GridBagConstraints.BOTH;
        pos.weightx = 1;
        pos.weighty = 1;
        pos.insets = new Insets(src, mainImageWidth, space, space);
        jPanel.add(jScrollPane, pos);

        final String titleStr = resources.getString("confirm.title");
        setDefaults(fNextButton, fNextButton, titleStr);

        jPanel.setOpaque(false);
    }

    /**
     * Moving the caret to 0 after the text is replaced keeps the scroller at the top of the new
     * text rather than wherever the caret ended up.
     */
    public void setConfirmationText(String confirmation) {
        fEditorPane.setText(confirmation);
        fEditorPane.setCaretPosition(0);
    }

    public JButton getNextButton() {
        return fNextButton;
    }

    public void setNextButtonEnabled(boolean bool) {
        fNextButton.setEnabled(bool);
    }

    public WIPanel getPanel() {
        return this;
    }

    JTextComponent getEditorPane() {
        return fEditorPane;
    }

    JButton getBackButton() {
        return fBackButton;
    }
}
