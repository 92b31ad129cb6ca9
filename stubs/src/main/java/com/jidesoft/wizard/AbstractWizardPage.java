/*
 * Stand-in for JIDE's commercial wizard framework (com.jidesoft.wizard, not in jide-oss and served by no
 * registry): a wizard page, a dialog page of jide-oss's page list that sets up the wizard's buttons when it
 * is shown. Called members only.
 */
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;

public abstract class AbstractWizardPage extends AbstractDialogPage {

    private WizardDialog fOwner;

    protected AbstractWizardPage(String title) {
        super(title);
    }

    /** Shows, hides, enables or disables the owner's buttons for this page (fireButtonEvent). */
    public abstract void setupWizardButtons();

    public boolean showBannerPane() {
        return true;
    }

    public WizardDialog getOwner() {
        return fOwner;
    }

    void setOwner(WizardDialog owner) {
        fOwner = owner;
    }
}
