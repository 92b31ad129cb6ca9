package com.mathworks.activationclient.view.create;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * Create Account Panel interface. Represents the Create Account Panel for the
 * Commercial Activation Wizard.
 */
public interface CreateAccountPanel extends PanelInterface {
}
