/*
 * Decides what the welcome panel's Next button does. The start-state messages each choose a
 * non-anonymous follow-up command, and the token variants also mark the panel as pre-logged-in. A
 * DcAnonymous message can then swap that command for a key-based one or restore it. The
 * ActivatingOnline message either wraps the current next command in a connect-to-service command
 * or shows the activation options panel instead. fNextCommand and fNonAnonNextCommand are shared
 * between these handlers. setPanel must run before any token start state, and a start state must
 * arrive before either command is used.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingOnline;
import com.mathworks.activationclient.model.message.DcAnonymous;
import com.mathworks.activationclient.model.message.StartStateId;
import com.mathworks.activationclient.model.message.StartStateKey;
import com.mathworks.activationclient.model.message.StartStateStandard;
import com.mathworks.activationclient.model.message.StartStateToken;
import com.mathworks.activationclient.model.message.StartStateTokenId;
import com.mathworks.activationclient.model.message.StartStateTokenKey;
import com.mathworks.activationclient.view.welcome.WelcomePanel;
import com.mathworks.activationclient.view.welcome.WelcomePanelController;

public class WelcomePanelControllerImpl extends BasePanelController implements WelcomePanelController {
    /**
     * Assigned once in setPanel and dereferenced by the token start-state handlers, so those
     * handlers need the panel to be set first.
     */
    private WelcomePanel fPanel;
    /**
     * Follow-up that runs after connecting to the service. Each start-state handler sets it, and
     * the DcAnonymous handler may override it.
     */
    private ControllerCommand fNextCommand;
    /**
     * Keeps the start-state choice so that turning anonymous off can restore it after an anonymous
     * override.
     */
    private ControllerCommand fNonAnonNextCommand;

    public WelcomePanelControllerImpl(final ApplicationController controller,
                                      final ActivationModel model,
                                      final ControllerCommandFactory factory) {
        super(controller, model, factory);
    }

    public final void setPanel(final WelcomePanel panel) {
        // Only checked when assertions are enabled; otherwise a second call silently replaces the
        // panel.
        assert(null == fPanel);
        fPanel = panel;

        final boolean activatingOnline = model.isActivatingOnline();
        // The recommendation reflects the model's online flag at the moment the panel is attached,
        // not later changes.
        fPanel.setRecommended(activatingOnline);

        super.setPanel(panel);
    }

    public void activateOnline(final boolean activateOnline) {
        model.setActivatingOnline(activateOnline);
    }

    public void setDcAnonymous(final boolean anon) {
        model.setDcAnonymous(anon);
        // Clears the account on every change, both true and false.
        model.clearAccountForDCAnonSelection();
    }

    public boolean isDcAnonymous() {
        return model.isDcAnonymous();
    }
    // Dispatch message
    void dispatch(final ActivatingOnline message) {
        // When online, Next connects first and then runs fNextCommand. If no start state has been
        // dispatched yet, that follow-up is null.
        if (message.getValue()) {
            setNextButtonCommand(commandFactory.createConnectToServiceCommand(fNextCommand));
        } else {
            setNextButtonCommand(commandFactory.createShowActivationOptionsPanelCommand());
        }
    }

    // Dispatch message
    void dispatch(final StartStateStandard message) {
        fNonAnonNextCommand = commandFactory.createShowLoginPanelCommand();
        fNextCommand = fNonAnonNextCommand;
    }

    // Dispatch message
    void dispatch(final StartStateToken message) {
        fNonAnonNextCommand = commandFactory.createGetEntitlementsCommand();
        fPanel.setPreLoggedIn();
        fNextCommand = fNonAnonNextCommand;
    }

    // Dispatch message
    void dispatch(final StartStateKey message) {
        fNonAnonNextCommand = commandFactory.createShowLoginPanelCommand();
        fNextCommand = fNonAnonNextCommand;
    }

    // Dispatch message
    void dispatch(final StartStateTokenKey message) {
        final ControllerCommand validate = commandFactory.createShowLoginPanelCommand();
        // The validation command is given the login-panel command built above.
        fNonAnonNextCommand = commandFactory.createValidateEntitlementCommand(validate);
        fPanel.setPreLoggedIn();
        fNextCommand = fNonAnonNextCommand;
    }

    void dispatch(final StartStateTokenId message) {
        fNonAnonNextCommand = commandFactory.createShowActivationKeyPanelCommand();
        fPanel.setPreLoggedIn();
        fNextCommand = fNonAnonNextCommand;
    }

    // Dispatch message
    void dispatch(final StartStateId message) {
        fNonAnonNextCommand = commandFactory.createShowLoginPanelCommand();
        fNextCommand = fNonAnonNextCommand;
    }

    // Dispatch message
    void dispatch(final DcAnonymous message) {
        if(message.getValue()) {
            // Anonymous with a key already supplied validates the entitlement directly, with no
            // login-panel argument. Without a key, the user is asked for one.
            if(model.activationKeyPassedIntoClient()) {
                fNextCommand = commandFactory.createValidateEntitlementCommand();
            } else {
                fNextCommand = commandFactory.createShowActivationKeyPanelCommand();
            }
        }else {
            // Undoes any anonymous override. This is null if no start state came first.
            fNextCommand = fNonAnonNextCommand;
        }

        // Always wraps in a connect command, whatever the model's online flag.
        setNextButtonCommand(commandFactory.createConnectToServiceCommand(fNextCommand));
    }

    @Override
    String getHelpPath() {
        return "help.welcome";
    }

    /**
     * @return fNextCommand
     */
    ControllerCommand getNextCommand() {
        return fNextCommand;
    }

    public String getServiceLocation() {
        return model.getServiceLocation();
    }
}
