package com.mathworks.activationclient.view.steps;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.activationclient.view.CommercialActivationPanelLayout;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Next steps page: the steps to activate later (the text the window sets), printable; Close ends
 * the program.
 */
final class NextStepsPanelImpl extends CommercialActivationPanel implements NextStepsPanel {

    private final JButton fNextButton;
    private final JTextComponent fText;
    private final JLabel fIcon;

    NextStepsPanelImpl(final InstWizardIntf wizard, final NextStepsPanelController controller) {
        super(wizard, CommercialActivationComponentName.STEPS_PANEL);
        final InstUtilResourceBundle res = getResources();

        final JTextComponent top = wizard.getSwingComponentFactory().createLabel(res.getString("steps.top"));
        top.setFont(getBoldFont());
        top.setName(CommercialActivationComponentName.STEPS_LABEL.toString());
        fIcon = new JLabel(UIManager.getIcon("OptionPane.informationIcon"));
        fIcon.setName(CommercialActivationComponentName.STEPS_ICON.toString());
        fText = wizard.getSwingComponentFactory().createPrintableEditorPane(wizard, "", CommercialActivationComponentName.STEPS_TEXT_PANE);
        final JScrollPane scroller = new JScrollPane(fText);
        scroller.setPreferredSize(new Dimension(0, 240));

        final ButtonFactory factory = wizard.getButtonFactory();
        final JButton backButton = factory.createButton(WIButtonProperties.BACK, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        }, CommercialActivationComponentName.STEPS_BACK_BUTTON);
        fNextButton = factory.createButton(WIButtonProperties.FINISH, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        }, CommercialActivationComponentName.STEPS_CLOSE_BUTTON);
        final JButton printButton = new JButton(new AbstractAction(res.getString("button.print")) {
            public void actionPerformed(ActionEvent e) {
                try {
                    fText.print();
                } catch (PrinterException pe) {
                    wizard.exception(pe, false);
                }
            }
        });
        printButton.setName(CommercialActivationComponentName.STEPS_PRINT_BUTTON.toString());
        final JButton helpButton = factory.createButton(WIButtonProperties.HELP, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.helpButton();
            }
        }, CommercialActivationComponentName.STEPS_HELP_BUTTON);

        CommercialActivationPanelLayout body = new CommercialActivationPanelLayout(getSpace(), getMainImageWidth());
        body.add(top, 0);
        body.add(fIcon, 0);
        body.add(scroller, 0);
        add(body.getPanel(), BorderLayout.CENTER);
        add(layoutButtons(new JButton[]{backButton, fNextButton}, new JButton[]{printButton, helpButton}), BorderLayout.SOUTH);
        setDefaults(fNextButton, fNextButton, res.getString("steps.title"));
    }

    public void setContentPaneText(String text) {
        fText.setText(text);
        fText.setCaretPosition(0);
    }

    public void showIcon(boolean show) {
        fIcon.setVisible(show);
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
