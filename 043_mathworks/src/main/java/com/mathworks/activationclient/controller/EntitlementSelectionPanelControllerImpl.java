/*
 * Drives the entitlement step, where the user either picks an entitlement of the account or enters
 * an activation key for a new one. selectEntitlement and setActivationKey record the choice and
 * ask the model to validate it. The model's ValidEntitlement or ValidActivationKey message then
 * sets or clears the Next command using the recorded value. The selecting-entitlement flag lives
 * in the model: setSelectingEntitlement writes it there and the SetSelectingEntitlement handler
 * mirrors it back to the panel.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.SetSelectingEntitlement;
import com.mathworks.activationclient.model.message.UpdatedEntitlements;
import com.mathworks.activationclient.model.message.ValidActivationKey;
import com.mathworks.activationclient.model.message.ValidEntitlement;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanel;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanelController;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

public class EntitlementSelectionPanelControllerImpl extends BasePanelController implements EntitlementSelectionPanelController {

    private EntitlementSelectionPanel panel;
    /**
     * Kept so the ValidEntitlement handler, which receives only a boolean, knows which entitlement
     * was validated.
     */
    private String selectedEntitlementId;

    private String activationKey;

    public EntitlementSelectionPanelControllerImpl(ApplicationController applicationController,
                                                   ActivationModel model,
                                                   ControllerCommandFactory commandFactory) {

        super(applicationController, model, commandFactory);
    }

    // Set the Panel and initialise it
    public final void setPanel(final EntitlementSelectionPanel panel) {
        assert null == this.panel;
        this.panel = panel;
        // The panel gets the account and the current mode before super.setPanel, and Next starts
        // with no command.
        final Account account = model.getAccount();
        this.panel.setAccount(account);
        final boolean selectingEntitlement = model.getSelectingEntitlement();
        this.panel.setSelectingEntitlement(selectingEntitlement);
        super.setPanel(panel);
        setNextButtonCommand(null);
    }

    public void setSelectingEntitlement(boolean selectingEntitlement) {
        model.setSelectingEntitlement(selectingEntitlement);
    }

    public String getActivationKeyMask() {
        return model.getActivationKeyMask();
    }

    public void selectEntitlement(final String entitlementId) {
        selectedEntitlementId = entitlementId;
        model.validateEntitlementById(entitlementId);
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
        model.validateActivationKeyForNewEntitlement(activationKey);
    }

    void dispatch(SetSelectingEntitlement setSelectingEntitlement) {
        boolean isSelectingEntitlement = setSelectingEntitlement.getValue();
        panel.setSelectingEntitlement(isSelectingEntitlement);
    }

    void dispatch(ValidEntitlement validEntitlement) {
        if (validEntitlement.getValue()) {
            final Account account = model.getAccount();
            ControllerCommand command;
            // When the id is non-null and account.a2ak accepts it, Next validates that entitlement
            // by id. Otherwise the id becomes the model's entitlement and Next runs an is-network
            // command wrapping the show-activation-key-panel command for that entitlement.
            if ((selectedEntitlementId != null) &&  account.a2ak(selectedEntitlementId) ) {
                command = commandFactory
                    .createValidateEntitlementByEntitlementIdCommand(selectedEntitlementId);
            } else {
                model.setEntitlement(selectedEntitlementId);
                final MWAEntitlement selectedEntitlement = model.getEntitlement();

                command = commandFactory
                    .createIsNetworkCommand(commandFactory.createShowActivationKeyPanelCommand(),
                                            selectedEntitlement);
            }
            setNextButtonCommand(command);
        }else{
            setNextButtonCommand(null);
        }
    }

    void dispatch(ValidActivationKey validActivationKey){
        if(validActivationKey.getValue()){
            // Uses the key stored by setActivationKey, which is the value the model just
            // validated.
            setNextButtonCommand(commandFactory.createValidateEntitlementByActivationKeyCommand(activationKey));
        }else{
            setNextButtonCommand(null);
        }
    }

    void dispatch(UpdatedEntitlements updatedEntitlements){
        // After the entitlements are updated, the panel gets the fresh account and is put back
        // into selection mode whatever the model's flag says.
        final Account account = model.getAccount();
        panel.setAccount(account);
        panel.setSelectingEntitlement(true);
    }

    @Override
    String getHelpPath() {
        return "help.select";
    }

}
