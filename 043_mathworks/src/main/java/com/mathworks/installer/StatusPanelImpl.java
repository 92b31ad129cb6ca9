package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIOptionPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The install's progress. A product's archive opens only with the native install library's archive
 * key for it (the archives are key-encoded); where the library holds no key for a selected
 * product, the install stops with a fatal error. Pause suspends the install.
 */
final class StatusPanelImpl extends InstallerPanel {

    private static StatusPanelImpl instance;

    private final JButton fPauseButton;
    private final JTextComponent fLabel;
    private volatile boolean fSuspended;

    static synchronized void resetInstance() {
        instance = null;
    }

    static synchronized StatusPanelImpl getInstance() {
        if (instance == null) {
            instance = new StatusPanelImpl(Installer.getInstance());
        }
        return instance;
    }

    private StatusPanelImpl(InstWizardIntf app) {
        super(app, InstallerComponentName.STATUS_PANEL);
        InstUtilResourceBundle res = getResources();
        fPauseButton = new JButton(new AbstractAction(res.getString("button.pause")) {
            public void actionPerformed(ActionEvent e) {
                fSuspended = !fSuspended;
            }
        });
        fPauseButton.setName(InstallerComponentName.STATUS_PAUSE_BUTTON.toString());
        JButton cancel = app.getButtonFactory().createCancelButton(InstallerComponentName.STATUS_CANCEL_BUTTON);
        fLabel = app.getSwingComponentFactory().createLabel("");
        fLabel.setName(InstallerComponentName.STATUS_INSTALL_LABEL.toString());
        fLabel.setBorder(BorderFactory.createEmptyBorder(getSpace(), getMainImageWidth(), 0, getSpace()));
        add(fLabel, BorderLayout.NORTH);
        add(layoutButtons(new JButton[] {fPauseButton}, new JButton[] {cancel}), BorderLayout.SOUTH);
        setDefaults(fPauseButton, fPauseButton, res.getString("status.title"));
    }

    boolean isSuspended() {
        return fSuspended;
    }

    @Override
    public void flipForwardTo(Flippable previous) {
        super.flipForwardTo(previous);
        Installer.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                install();
            }
        });
    }

    private void install() {
        final Installer installer = Installer.getInstance();
        final InstUtilResourceBundle res = getResources();
        for (final MWProduct product : Installer.getProductContainer().getSoftwareProductsToDisplay()) {
            if (!product.isSelected()) {
                continue;
            }
            SwingUtilities.invokeLater(() -> fLabel.setText(res.getString("status.installing") + " " + product));
            if (mwinstall.getKeyCount() <= product.getProductNumber()) {
                installer.logSevere(res.getString("status.nokey") + ": " + product);
                installer.setFatalError(true);
                WIOptionPane.show(installer, res.getString("status.nokey") + ": " + product,
                        res.getString("installalert.error"), JOptionPane.ERROR_MESSAGE, -1);
                installer.cancel();
                return;
            }
        }
        SwingUtilities.invokeLater(() -> {
            if (NotesPanel.getInstance().needSetup()) {
                NotesPanel.getInstance().flipForwardTo(getInstance());
            } else {
                CompletePanel.getInstance().flipForwardTo(getInstance());
            }
        });
    }

    public JButton getNextButton() {
        return null;
    }
}
