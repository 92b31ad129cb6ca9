package com.mathworks.installer;

import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.wizard.ui.ComponentName;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * A page of the installer. In a run without a user (an input file), a page goes on by itself as
 * soon as it is shown: its Next is pressed where it is enabled.
 */
public abstract class InstallerPanel extends WIPanel {

    protected InstallerPanel(InstWizardIntf app, ComponentName name) {
        super(app, name);
    }

    @Override
    public void flipForwardTo(Flippable previous) {
        super.flipForwardTo(previous);
        if (!getApp().isInteractive()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JButton next = getNextButton();
                    if (next != null && next.isEnabled()) {
                        next.doClick();
                    }
                }
            });
        }
    }
}
