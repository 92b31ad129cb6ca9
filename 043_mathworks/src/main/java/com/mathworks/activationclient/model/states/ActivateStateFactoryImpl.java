/*
 * Builds a new activation state on every create call. Each state is handed the currently set model
 * and, for the anonymous, other and self states, the web-service caller.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;

public class ActivateStateFactoryImpl implements ActivateStateFactory {
    /**
     * Both fields start null, so states created before the setters run hold null references. Later
     * setter calls don't reach states that were already built.
     */
    private ActivationModel activationModel;
    private WebServiceCaller webServiceCaller;

    public void setActivationModel(final ActivationModel model) {
        this.activationModel = model;
    }

    public void setWebServiceCaller(final WebServiceCaller caller) {
        this.webServiceCaller = caller;
    }

    public ActivateState createActivateAnonState() {
        return new ActivateAnonState(activationModel, webServiceCaller);
    }

    public ActivateState createActivateOtherState() {
        return new ActivateOtherState(activationModel, webServiceCaller);
    }

    public ActivateState createActivateSelfState() {
        return new ActivateSelfState(activationModel, webServiceCaller);
    }

    /**
     * The license-file and no-op states take only the model, not the web-service caller.
     */
    public ActivateState createActivateFromLicenseFileState() {
        return new ActivateFromLicenseFileState(activationModel);
    }

    public ActivateState createActivateNoOpState() {
        return new ActivateNoOpState(activationModel);
    }
}
