package com.mathworks.activationclient.view.welcome;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

/**
 * Welcome page: activate automatically through the Internet (with an account, or with an
 * activation key only), or manually without the Internet.
 */
final class WelcomePanelImpl extends CommercialActivationPanel implements WelcomePanel {

    private final JButton fNextButton;
    private final JRadioButton fOnline;
    private final JRadioButton fOffline;
    private final JTextComponent fTop;
    private final InstUtilResourceBundle fResources;

    WelcomePanelImpl(InstWizardIntf wizard, final WelcomePanelController controller) {
        super(wizard, CommercialActivationComponentName.AC_WELCOME_PANEL);
        fResources = getResources();

        fTop = wizard.getSwingComponentFactory().createLabel(fResources.getString("welcome.top"));
        fTop.setFont(getBoldFont());
        fOnline = new JRadioButton(fResources.getString("welcome.online"));
        fOnline.setName(CommercialActivationComponentName.AC_WELCOME_ONLINE_RB.toString());
        fOffline = new JRadioButton(fResources.getString("welcome.offline"));
        fOffline.setName(CommercialActivationComponentName.AC_WELCOME_OFFLINE_RB.toString());
        ButtonGroup group = new ButtonGroup();
        group.add(fOnline);
        group.add(fOffline);
        fOnline.setOpaque(false);
        fOffline.setOpaque(false);

        final JCheckBox anonymous = wizard.getSwingComponentFactory().createCheckBox(
                fResources.getString("welcome.anonymous"), CommercialActivationComponentName.AC_PROXY_DC_CB);
        anonymous.setSelected(controller.isDcAnonymous());
        anonymous.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                controller.setDcAnonymous(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        fOnline.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean online = e.getStateChange() == ItemEvent.SELECTED;
                anonymous.setEnabled(online);
                controller.activateOnline(online);
            }
        });

        final ButtonFactory factory = wizard.getButtonFactory();
        final JButton backButton = factory.createButton(WIButtonProperties.BACK, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        }, CommercialActivationComponentName.AC_WELCOME_BACK_BUTTON);
        backButton.setEnabled(false);
        fNextButton = factory.createButton(WIButtonProperties.NEXT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        }, CommercialActivationComponentName.AC_WELCOME_NEXT_BUTTON);
        final JButton cancelButton = factory.createCancelButton(CommercialActivationComponentName.AC_WELCOME_CANCEL_BUTTON);
        final JButton helpButton = factory.createButton(WIButtonProperties.HELP, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.helpButton();
            }
        }, CommercialActivationComponentName.AC_WELCOME_HELP_BUTTON);

        CommercialActivationPanelLayout body = new CommercialActivationPanelLayout(getSpace(), getMainImageWidth());
        body.add(fTop, 0);
        body.add(fOnline, 0);
        body.add(anonymous, 1);
        body.add(fOffline, 0);
        add(body.getPanel(), BorderLayout.NORTH);
        add(layoutButtons(new JButton[]{backButton, fNextButton}, new JButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);
        setDefaults(fNextButton, fOnline, fResources.getString("welcome.title"));
    }

    public void setRecommended(boolean online) {
        (online ? fOnline : fOffline).setSelected(true);
    }

    public void setPreLoggedIn() {
        fTop.setText(fResources.getString("welcome.top.token"));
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
