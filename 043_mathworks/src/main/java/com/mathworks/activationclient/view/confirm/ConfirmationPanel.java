package com.mathworks.activationclient.view.confirm;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * Confirmation panel interface. Represents the Confirmation panel for the
 * Commercial Activation Wizard.
 */
public interface ConfirmationPanel extends PanelInterface {
    /**
     * Replaces the shown text and scrolls back to its start.
     */
    public void setConfirmationText(String confirmation);
}
