package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingForOther;
import com.mathworks.activationclient.model.message.ActivatingForSelf;
import com.mathworks.activationclient.model.message.ActivatingPolyspace;
import com.mathworks.activationclient.model.message.FeaturesActivated;
import com.mathworks.activationclient.model.message.StartedFromMatlab;
import com.mathworks.activationclient.view.finish.FinalPanel;
import com.mathworks.activationclient.view.finish.FinalPanelController;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/**
 * Controller for the final panel. Next either finishes or starts MATLAB, depending on the
 * checkbox.
 */
public class FinalPanelControllerImpl extends BasePanelController implements FinalPanelController {
    
    /**
     * Once cleared by StartedFromMatlab or ActivatingPolyspace, this flag is never set back to
     * true.
     */
    private boolean fShowMatlabCheckbox = true;
    private FinalPanel panel;
    
    public FinalPanelControllerImpl(ApplicationController applicationController,
                                    ActivationModel model,
                                    ControllerCommandFactory commandFactory) {

        super(applicationController, model, commandFactory);
    }

    // Set the Panel and initialise it
    public final void setPanel(final FinalPanel panel) {
        assert null == this.panel;
        this.panel = panel;
        // Finishing is the default; startMatlab switches the command when the checkbox changes.
        setNextButtonCommand(commandFactory.createFinishCommand());
        super.setPanel(panel);
    }

    // Create and enable a new command based on whether the user wishes to start MATLAB
    public void startMatlab(final boolean runMatlab) {
        if (runMatlab) {
            setNextButtonCommand(commandFactory.createStartMatlabCommand());
        } else {
            setNextButtonCommand(commandFactory.createFinishCommand());
        }
    }

    void dispatch(final ActivatingForSelf activatingForSelf) {
        // When activating for self, the checkbox is checked exactly when it is shown.
        final boolean selected = handleStartMatlabCheckboxVisibility();
        panel.setStartMatlabSelected(selected);
    }

    void dispatch(final ActivatingForOther activatingForOther) {
        // Never preselect starting MATLAB when activating for another user
        handleStartMatlabCheckboxVisibility();
        panel.setStartMatlabSelected(false);    // Uncheck the checkbox
    }

    // Uncheck the checkbox when the activated features don't allow starting MATLAB
    void dispatch(FeaturesActivated activated) {
        // This can only uncheck the box; it never checks or hides it.
        if (!activated.allowsUserToStartMatlab()) {
            panel.setStartMatlabSelected(false);
        }
    }

    // Started from MATLAB: the Run MATLAB option is not offered; the user is advised to restart instead
    void dispatch(StartedFromMatlab launchedFromMatlab){
        fShowMatlabCheckbox = false;
        panel.updateLabelToAdviseRestart();
    }

    // Activating Polyspace: the Run MATLAB option is hidden
    void dispatch(ActivatingPolyspace activatingPolyspace){
        fShowMatlabCheckbox = false;
        panel.setStartMatlabVisible(false);
    }

    // Determine whether the Run MATLAB checkbox should be shown in the final pane. The checkbox is hidden
    // for an activation type 186 entitlement when the user name differs from the activating account's,
    // or when the checkbox has been disabled.
    private boolean handleStartMatlabCheckboxVisibility() {
        // If there is no selected entitlement, or it has no type id, the option counts as
        // appropriate. User names are compared ignoring case.
        boolean matlabOptionIsAppropriate = true;

        final String myUserName = model.getUserName();

        final Account otherAccount = model.getActivatingAccount();
        final Account activatingAccount = model.getAccount();
        final MWAEntitlement entitlement = activatingAccount.getSelectedEntitlement();
        if(entitlement != null){
            final String type = entitlement.getActivationTypeId();
            // Not appropriate for a type 186 entitlement activated for a different user
            if ((type != null) && (type.equalsIgnoreCase("186")) &&
                !myUserName.equalsIgnoreCase(otherAccount.getUserName()) ) {

                matlabOptionIsAppropriate = false;
            }
        }

        boolean visible = matlabOptionIsAppropriate && fShowMatlabCheckbox;
        // Visibility is set here as a side effect. Callers use the return value to decide whether
        // the box is checked.
        panel.setStartMatlabVisible(visible);
        return visible;
    }

    @Override
    String getHelpPath() {
        // The final panel has no help path.
        return "";
    }
}
