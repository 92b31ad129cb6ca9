package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * What will be installed where; Next (Install) starts the install.
 */
final class ConfirmationPanel extends InstallerPanel {

    private static ConfirmationPanel instance;

    private final JButton fNextButton;
    private final JTextComponent fText;

    static synchronized void resetInstance() {
        instance = null;
    }

    static synchronized ConfirmationPanel getInstance() {
        if (instance == null) {
            instance = new ConfirmationPanel(Installer.getInstance());
        }
        return instance;
    }

    private ConfirmationPanel(InstWizardIntf app) {
        super(app, InstallerComponentName.CONFIRMATION_PANEL);
        InstUtilResourceBundle res = getResources();
        ButtonFactory buttons = app.getButtonFactory();
        JButton back = buttons.createButton(WIButtonProperties.BACK, new DefaultBackAction(this),
                InstallerComponentName.CONFIRMATION_BACK_BUTTON);
        fNextButton = buttons.createButton(WIButtonProperties.NEXT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                StatusPanelImpl.getInstance().flipForwardTo(getInstance());
            }
        }, InstallerComponentName.CONFIRMATION_NEXT_BUTTON);
        JButton cancel = buttons.createCancelButton(InstallerComponentName.CONFIRMATION_CANCEL_BUTTON);
        JButton help = buttons.createButton(WIButtonProperties.HELP,
                new InstallerHelpAction(res.getString("help.confirmation"), res.getString("help.confirmation.network")),
                InstallerComponentName.CONFIRMATION_HELP_BUTTON);
        fText = app.getSwingComponentFactory().createWIEditorPane(app, "", InstallerComponentName.CONFIRMATION_TEXT_PANE);
        JScrollPane scroll = new JScrollPane(fText);
        scroll.setBorder(BorderFactory.createEmptyBorder(getSpace(), getMainImageWidth(), 0, getSpace()));
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        add(scroll, BorderLayout.CENTER);
        add(layoutButtons(new JButton[] {back, fNextButton}, new JButton[] {cancel, help}), BorderLayout.SOUTH);
        setDefaults(fNextButton, fNextButton, res.getString("confirmation.title"));
    }

    @Override
    public void preDisplay() {
        super.preDisplay();
        StringBuilder text = new StringBuilder(getResources().getString("confirmation.text"));
        text.append("\n").append(util.getDestinationPath()).append("\n");
        for (MWProduct product : Installer.getProductContainer().getSoftwareProductsToDisplay()) {
            if (product.isSelected()) {
                text.append("\n").append(product);
            }
        }
        fText.setText(text.toString());
    }

    public JButton getNextButton() {
        return fNextButton;
    }
}
