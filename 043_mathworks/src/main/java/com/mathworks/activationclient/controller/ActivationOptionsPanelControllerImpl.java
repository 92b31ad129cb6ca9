/*
 * Drives the activation options panel, where the user either activates from a license file or
 * skips activation. Choosing the license file enables file selection and waits for the model's
 * ValidDataForActivateLicenseFile message to arm Next with the activate command. Declining tells
 * the model it is not activating and points Next at the next steps panel.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ValidDataForActivateLicenseFile;
import com.mathworks.activationclient.view.options.ActivationOptionsPanel;
import com.mathworks.activationclient.view.options.ActivationOptionsPanelController;

public class ActivationOptionsPanelControllerImpl extends BasePanelController implements ActivationOptionsPanelController {
    private ActivationOptionsPanel panel;

    public ActivationOptionsPanelControllerImpl(ApplicationController applicationController, ActivationModel model, ControllerCommandFactory commandFactory) {
        super(applicationController, model, commandFactory);
    }

    public final void setPanel(ActivationOptionsPanel activationOptionsPanel) {
        assert (null == panel);
        panel = activationOptionsPanel;
        model.notifyActivateState();
        super.setPanel(activationOptionsPanel);
        // This runs after super.setPanel has replayed any queued messages, so the panel always
        // opens with Next and the license selection disabled.
        setNextButtonCommand(null);
        panel.setLicenseSelectionEnabled(false);
    }

    public void activatingFromLicenseFile(boolean selected) {
        if (selected) {
            // Next is not set here; the ValidDataForActivateLicenseFile handler sets it.
            model.activatingFromLicenseFile();
        } else {
            model.notActivating();
            setNextButtonCommand(commandFactory.createShowNextStepsPanelCommand());
        }
        panel.setLicenseSelectionEnabled(selected);
    }

    public void setLicenseFile(String licenseFile) {
        model.setLicenseFile(licenseFile);
    }

    void dispatch(final ValidDataForActivateLicenseFile message) {
        if (message.getValue()) {
            setNextButtonCommand(commandFactory.createActivateCommand());
        } else {
            setNextButtonCommand(null);
        }
    }

    String getHelpPath() {
        return "help.options";
    }
}
