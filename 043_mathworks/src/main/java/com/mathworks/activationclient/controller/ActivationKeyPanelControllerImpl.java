/*
 * Lets the activation key panel feed typed keys to the model and turns the model's verdict into
 * the Next action. Each update stores the key and asks the model to validate it. When the
 * ValidActivationKeyForA2akOffEntitlement message says the key is valid, Next runs a command that
 * validates the entitlement by the stored key; otherwise Next is disabled.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ValidActivationKeyForA2akOffEntitlement;
import com.mathworks.activationclient.view.key.ActivationKeyPanel;
import com.mathworks.activationclient.view.key.ActivationKeyPanelController;

/**
 * This is our adapter
 */
public class ActivationKeyPanelControllerImpl extends BasePanelController implements ActivationKeyPanelController {

    private ActivationKeyPanel panel;

    private String activationKey;

    public ActivationKeyPanelControllerImpl(ApplicationController applicationController,
                                            ActivationModel model,
                                            ControllerCommandFactory commandFactory) {
        super(applicationController, model, commandFactory);
    }

    public final void setPanel(ActivationKeyPanel panel) {
        assert null == this.panel;
        this.panel = panel;
        super.setPanel(panel);
    }

    /**
     * @return the activation key mask from the model
     */
    public String getActivationKeyMask() {
        return model.getActivationKeyMask();
    }

    public void updateActivationKey(String activationKey) {
        // The key is stored before validating, so the message handler below builds its command
        // from the key just entered rather than an earlier one.
        this.activationKey = activationKey;
        model.validateActivationKeyForA2akOffEntitlement(activationKey);
    }

    void dispatch(ValidActivationKeyForA2akOffEntitlement message) {
        if (message.getValue()) {
            setNextButtonCommand(commandFactory.createValidateEntitlementByActivationKeyCommand(activationKey));
        } else {
            setNextButtonCommand(null);
        }
    }

    @Override
    String getHelpPath() {
        return "help.key";
    }
}
