/*
 * Supplies each part of the interactive activation client, so that another implementation can
 * replace any of them. ActivationClientImpl calls these methods in the order they are declared.
 * The command factory comes first, then the view, then the web-service caller built on the view.
 * The model is built from the view, acting as wizard, and the caller, and the controller joins the
 * command factory, view and model last.
 */
package com.mathworks.activationclient;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIResourceBundle;

public interface ActivationClientComponentFactory {

    ControllerCommandFactory createControllerCommandFactory();
    
    ApplicationView createApplicationView(WIResourceBundle resourceBundle, WILogger logger, boolean enableKeys, boolean enableTracer);

    WebServiceCaller createWebServiceCaller(ApplicationView view);

    ActivationModel createActivationModel(InstWizardIntf v, WebServiceCaller caller);

    ApplicationController createApplicationController(ControllerCommandFactory commandFactory, ApplicationView view, ActivationModel model);
}
