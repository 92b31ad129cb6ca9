/*
 * Factory for activation states. The model and the web-service caller are supplied through setters
 * before any create call. ActivateStateFactoryImpl passes them into each new state.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;

public interface ActivateStateFactory {
    void setActivationModel(final ActivationModel model);

    void setWebServiceCaller(final WebServiceCaller caller);

    ActivateState createActivateAnonState();

    ActivateState createActivateOtherState();

    ActivateState createActivateSelfState();

    ActivateState createActivateFromLicenseFileState();

    ActivateState createActivateNoOpState();
}
