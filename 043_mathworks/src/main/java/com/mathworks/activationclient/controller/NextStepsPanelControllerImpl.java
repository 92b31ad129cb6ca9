/*
 * Backs the closing next-steps page. Next finishes the wizard from the start, and the panel reads
 * the machine ID and user name from the model through this controller.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.view.steps.NextStepsPanel;
import com.mathworks.activationclient.view.steps.NextStepsPanelController;

public class NextStepsPanelControllerImpl extends BasePanelController implements NextStepsPanelController {

    private NextStepsPanel panel;

    public NextStepsPanelControllerImpl(ApplicationController applicationController,
                                        ActivationModel model,
                                        ControllerCommandFactory commandFactory) {

        super(applicationController, model, commandFactory);
    }

    // Set the Panel and initialise it
    public final void setPanel(final NextStepsPanel panel) {
        assert null == this.panel;
        this.panel = panel;
        // Finish is the only Next command this controller ever sets.
        setNextButtonCommand(commandFactory.createFinishCommand());
        super.setPanel(panel);
    }

    @Override
    String getHelpPath() {
        return "help.steps";
    }

    public String getMachineID() {
        String machineID = model.getMachineID();
        // A null or empty machine ID is replaced with the hostid.nodetect resource text, so the
        // panel never shows a blank value.
        if (machineID == null || "".equalsIgnoreCase(machineID)) {
            machineID = model.getResources().getString("hostid.nodetect");
        }
        return machineID;
    }

    public String getUserName() {
        return model.getUserName();
    }
}
