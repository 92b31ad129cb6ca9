/*
 * Builds the concrete command factory, view, web-service caller, model and controller for the
 * interactive client, and each call returns a new instance. It keeps the application properties,
 * which reach both the license location factory and the caller. It also keeps two optional
 * services that only the caller receives; with the one-argument constructor both stay null.
 */
package com.mathworks.activationclient;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.command.ControllerCommandFactoryImpl;
import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.controller.ApplicationControllerImpl;
import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.ActivationModelImpl;
import com.mathworks.activationclient.model.WebServiceCaller;
import com.mathworks.activationclient.model.states.ActivateStateFactoryImpl;
import com.mathworks.activationclient.view.ApplicationViewImpl;
import com.mathworks.instutil.licensefiles.OverrideableLicenseLocationFactory;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.AccountFactoryImpl;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.LoginService;

import java.util.Properties;

class DefaultActivationClientComponentFactory implements ActivationClientComponentFactory {

    private Properties properties;
	private ActivationService activationService = null;
	private LoginService loginService = null;
    
    DefaultActivationClientComponentFactory(Properties properties) {
        this.properties = properties;
    }

    /**
     * ActivationApplication calls this with its aws and lws fields, which are null unless the
     * overriding entry point supplied them.
     */
    DefaultActivationClientComponentFactory(Properties properties, ActivationService activationService, LoginService loginService) {
    	this(properties);
        this.activationService = activationService;
    	this.loginService = loginService;
    }
    
    @Override
    public ActivationModel createActivationModel(InstWizardIntf v, WebServiceCaller lws) {
    	final ActivateStateFactoryImpl asf = new ActivateStateFactoryImpl();
    	final AccountFactoryImpl af = new AccountFactoryImpl();
    	final OverrideableLicenseLocationFactory llf = new OverrideableLicenseLocationFactory(properties);
        ActivationModel res = new ActivationModelImpl(v, lws, asf, af, llf);
        return res;
    }

    @Override
    public ApplicationController createApplicationController(ControllerCommandFactory commandFactory, ApplicationView view, ActivationModel model) {
        ApplicationControllerImpl res = new ApplicationControllerImpl(commandFactory, view, model);
        return res;
    }

    @Override
    public ApplicationView createApplicationView(WIResourceBundle resources, WILogger logger, boolean enableKeys, boolean enableTracer) {
        ApplicationViewImpl res = new ApplicationViewImpl(resources, logger, enableKeys, enableTracer);
        return res;
    }

    @Override
    public ControllerCommandFactory createControllerCommandFactory() {
        ControllerCommandFactoryImpl res = new ControllerCommandFactoryImpl();
        return res;
    }

    @Override
    public WebServiceCaller createWebServiceCaller(ApplicationView view) {
        WebServiceCaller res = new DefaultWebServiceCaller(properties, activationService, loginService);
        // The caller is returned already bound to the view ActivationClientImpl created, which it
        // needs before the model is built from it.
        res.setView(view);
        return res;
    }
}
