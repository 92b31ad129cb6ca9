/*
 * Declares what the wizard window must offer the controller: one show method per panel, settings
 * for command line mode, verbosity, service timeout and logging, and resource lookup. It also
 * inherits the wizard operations of InstWizardIntf, which is why ApplicationControllerImpl can
 * return the view as its wizard.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.instwiz.InstWizardIntf;

public interface ApplicationView extends InstWizardIntf {
    /**
     * Sets the controller in this application's view.
     *
     * @param applicationController An application controller.
     */
    void setApplicationController(ApplicationController applicationController);

    void showActivateOtherPanel();

    void showActivationOptionsPanel();

    void showActivationTypePanel();

    void showConfirmationPanel();

    void showCreateAccountPanel();

    void showEntitlementSelectionPanel();

    void showFinalPanel();

    void showLoginPanel();

    void showActivationKeyPanel();

    void showUserNamePanel();

    void showWelcomePanel();

    void showNextStepsPanel();

    void setVisible(final boolean visible);

    void setCommandLine(boolean commandLine);

    void setVerbose(boolean verbose);

    void setServiceTimeout(String timeout);

    String getResource(String key);

    void setLogLevel(String logLevel);

    void setLogPath(String logPath);

    void showLicenseFileRetrievalPanel();
}
