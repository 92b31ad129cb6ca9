package com.mathworks.activationclient.view.type;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.activationclient.view.CommercialActivationPanelLayout;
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
import javax.swing.text.JTextComponent;

/**
 * Activation type page: a named user's licence or a designated computer's; Next follows the
 * choice.
 */
final class ActivationTypePanelImpl extends CommercialActivationPanel implements ActivationTypePanel {

    private final JButton fNextButton;

    ActivationTypePanelImpl(InstWizardIntf wizard, final ActivationTypePanelController controller) {
        super(wizard, CommercialActivationComponentName.TYPE_PANEL);
        final InstUtilResourceBundle res = getResources();

        final JTextComponent top = wizard.getSwingComponentFactory().createLabel(res.getString("type.top"));
        top.setFont(getBoldFont());
        top.setName(CommercialActivationComponentName.TYPE_TOP_LABEL.toString());
        final JRadioButton snu = new JRadioButton(res.getString("snu"));
        snu.setName(CommercialActivationComponentName.TYPE_SNU_RB.toString());
        final JRadioButton dc = new JRadioButton(res.getString("dc"));
        dc.setName(CommercialActivationComponentName.TYPE_DC_RB.toString());
        ButtonGroup group = new ButtonGroup();
        group.add(snu);
        group.add(dc);
        snu.setOpaque(false);
        dc.setOpaque(false);
        snu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.updateModelSnu();
            }
        });
        dc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.updateModelDc();
            }
        });

        final ButtonFactory factory = wizard.getButtonFactory();
        final JButton backButton = factory.createButton(WIButtonProperties.BACK, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        }, CommercialActivationComponentName.TYPE_BACK_BUTTON);
        fNextButton = factory.createButton(WIButtonProperties.NEXT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        }, CommercialActivationComponentName.TYPE_NEXT_BUTTON);
        fNextButton.setEnabled(false);
        final JButton cancelButton = factory.createCancelButton(CommercialActivationComponentName.TYPE_CANCEL_BUTTON);
        final JButton helpButton = factory.createButton(WIButtonProperties.HELP, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.helpButton();
            }
        }, CommercialActivationComponentName.TYPE_HELP_BUTTON);

        CommercialActivationPanelLayout body = new CommercialActivationPanelLayout(getSpace(), getMainImageWidth());
        body.add(top, 0);
        body.add(snu, 0);
        body.add(dc, 0);
        add(body.getPanel(), BorderLayout.NORTH);
        add(layoutButtons(new JButton[]{backButton, fNextButton}, new JButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);
        setDefaults(fNextButton, snu, res.getString("type.title"));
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
