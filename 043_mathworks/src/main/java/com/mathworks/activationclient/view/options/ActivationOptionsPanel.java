package com.mathworks.activationclient.view.options;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * Activating without the Internet: install a licence file that the user has, or see how to get
 * one.
 */
public interface ActivationOptionsPanel extends PanelInterface {

    void setLicenseSelectionEnabled(boolean enabled);
}
