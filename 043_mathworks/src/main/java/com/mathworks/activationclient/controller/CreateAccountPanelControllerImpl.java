/*
 * Collects the new-account form fields and puts a create-account command on Next only while the
 * model reports them valid. Each update method stores one field and asks the model to validate all
 * four current values. The model answers with a ValidCreateAccountData message, whose handler
 * builds the command from the fields as stored at that moment.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ValidCreateAccountData;
import com.mathworks.activationclient.view.create.CreateAccountPanel;
import com.mathworks.activationclient.view.create.CreateAccountPanelController;

public class CreateAccountPanelControllerImpl extends BasePanelController implements CreateAccountPanelController {

    private CreateAccountPanel panel;
    /**
     * These fields start null, so validations triggered before every field is entered see null for
     * the missing ones.
     */
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String activationKey;

    public CreateAccountPanelControllerImpl(ApplicationController applicationController,
                                            ActivationModel model,
                                            ControllerCommandFactory commandFactory) {

        super(applicationController, model, commandFactory);
    }

    // Set the Panel and initialise it
    public final void setPanel(final CreateAccountPanel panel) {
        assert null == this.panel;
        this.panel = panel;
        super.setPanel(panel);
        // Next has no command until the model first reports valid data.
        setNextButtonCommand(null);
    }

    public String getActivationKeyMask() {
        return model.getActivationKeyMask();
    }

    public String getActivationKey() {
        // Reads the key from the model's account, not the value stored by setActivationKey.
        return model.getAccount().getActivationKey();
    }

    public void updateEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        model.validateCreateAccountData(this.emailAddress, firstName, lastName, activationKey);
    }

    public void updateFirstName(String firstName) {
        this.firstName = firstName;
        model.validateCreateAccountData(emailAddress, this.firstName, lastName, activationKey);
    }

    public void updateLastName(String lastName) {
        this.lastName = lastName;
        model.validateCreateAccountData(emailAddress, firstName, this.lastName, activationKey);
    }

    public void setActivationKey(String activationKey){
        this.activationKey = activationKey;
        model.validateCreateAccountData(emailAddress, firstName, lastName, this.activationKey);
    }

    void dispatch(ValidCreateAccountData validCreateAccountData){
        if(validCreateAccountData.getValue()){
            // The command captures the current field values; a later edit triggers a new
            // validation and a new message, which replaces or clears it.
            setNextButtonCommand(commandFactory
                .createCreateAccountForSelfCommand(emailAddress, firstName, lastName, activationKey));
        }else{
            setNextButtonCommand(null);
        }
    }

    @Override
    String getHelpPath() {
        return "help.create";
    }



}
