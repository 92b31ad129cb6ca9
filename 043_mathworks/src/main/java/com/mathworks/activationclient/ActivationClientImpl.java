/*
 * Assembles the interactive activation client from a component factory, then configures it from
 * properties. The parts are built in dependency order, and the view's transport settings are kept.
 * Each PropertyHandler whose key is present pushes its value into the model, the view or those
 * transport settings. Only then is the controller attached to the view. start hands control to the
 * controller, and both exception methods pass what they receive to the view, so the view is where
 * ActivationApplication's forwarded exceptions end up.
 */
package com.mathworks.activationclient;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;
import com.mathworks.activationclient.model.message.ActivatingPolyspace;
import com.mathworks.activationclient.model.message.StartedFromMatlab;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.net.transport.MWTransportClientProperties;

import java.util.List;
import java.util.Properties;

/**
 * An instance of the activation client.
 */

class ActivationClientImpl implements ActivationClient {

	final private List<String> argv = null;
    private MWTransportClientProperties tcp = null;
    private ApplicationView view = null;
    private WebServiceCaller caller = null;
    private ActivationModel model = null;
    private ApplicationController controller = null;
    private ControllerCommandFactory commandFactory = null;
	private WIResourceBundle resourceBundle = null;
	
	/**
	 * Properties applied to the model, view and transport settings. The constructor runs each
	 * handler whose key is present, in declaration order.
	 */
	enum PropertyHandler {    
	    LICENSE_FILE ( "licenseFile", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.model.setLicenseFile(value);
	            }
	    }),
	    ACTIVATE_COMMAND ( "activateCommand", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	            	// accepted but ignored
	            }
	    }),
	    ANONYMOUS ( "isAnonymous", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                // new Boolean(value) is true only for "true" in any letter case. A bare -anon
	                // switch, stored as "true", sets anonymous; a value such as "yes" does not.
	                Boolean isAnonymous = new Boolean(value);
	                client.model.setDcAnonymous(isAnonymous);
	             }
      }),
	    ENTITLEMENT ( "entitlementId", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.model.setEntitlement(value);
	            }
	    }),
	    ACTIVATION_KEY ( "activationKey", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.model.setActivationKey(value);
	            }
	    }),
	    ACTIVATION_TYPE ( "activationType", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                // The property value is never read; any activationType entry sets the type,
	                // calls activatingForSelf and validates the state. This handler is declared
	                // after the license file, anonymous, entitlement and key handlers, so
	                // validation sees those values when they were supplied.
	                client.model.setActivationTypeDc();
	                client.model.activatingForSelf();
	                client.model.validateActivateState();
	            }
	    }),
	    AWS ( "activationWebService", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.model.setActivationServiceLocation(value);
	            }
	    }),
	    DEBUG ( "debug", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.view.setLogLevel(value);
	            }
	    }),
	    LOG_PATH ( "logPath", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.view.setLogPath(value);
	            }
	    }),
	    LWS ( "loginWebService", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.model.setLoginServiceLocation(value);
	            }
	    }),
	    /**
	     * Runs only when nomatlab is present. An absent key sends nothing, "false" sends
	     * StartedFromMatlab, and "true" sends nothing.
	     */
	    NO_MATLAB ( "nomatlab", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                final Boolean fromMatlab = new Boolean(value);
	                // Sends StartedFromMatlab only when nomatlab is not "true", ignoring case.
	                if (!fromMatlab)
	                client.model.sendMessage(new StartedFromMatlab());
	            }
	    }),
	    PROTOCOL ( "protocol", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.model.setWebServiceProtocol(value);
	            }
	    }),
	    /**
	     * The proxy handlers write into the transport properties taken from the view, so tcp must
	     * already be assigned when the handler loop runs.
	     */
	    PROXY_PASSWD ( "proxyPasswd", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.tcp.setProxyPassword(value);
	            }
	    }),
	    PROXY_HOST ( "proxyHost", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.tcp.setProxyHost(value);
	            }
	    }),
	    PROXY_USER ( "proxyUser", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.tcp.setProxyUser(value);
	            }
	    }),
	    PROXY_PORT ( "proxyPort", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.tcp.setProxyPort(value);
	            }
	    }),
	    MATLAB_ROOT ( "matlabRoot", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.model.setRootDir(value);
	            }
	    }),
	    SECURITY_TOKEN ( "securityToken", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.model.setSecurityToken(value);
	            }
	    }),
	    TRACK ( "track", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
	                client.model.setWebServiceTrack(value);
	            }
	    }),
	    USER_EMAIL ( "userEmail", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
                    client.model.setEmailAddress(value);
	            }
	    }),
	    VERBOSE ( "verbose", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
                    Boolean verbose = new Boolean(value);
                    client.view.setVerbose(verbose);
	            }
	    }),
	    WS_TIMEOUT ( "wsTimeout", new PropertyAction() {
	            public void set(ActivationClientImpl client, String value) {
                    client.view.setServiceTimeout(value);
	            }
	    }),
        POLYSPACE ( "polyspace", new PropertyAction() {
            public void set(ActivationClientImpl client, String value) {
                // A bare -polyspace switch stores "true" and so sends ActivatingPolyspace; any
                // other value, such as "1", sends nothing.
                final Boolean isPolyspace = new Boolean(value);
                if (isPolyspace)
               	client.model.sendMessage(new ActivatingPolyspace());
            }
        }),
        ;
	    
		private final String name;
		private final PropertyAction command;

		PropertyHandler(String name, PropertyAction command) {
			this.name = name;
			this.command = command;
		}
		
		String getName() {
			return name;
		}
		PropertyAction getCommand() {
			return command;
		}
	}
    
	interface PropertyAction {
		void set(ActivationClientImpl client, String propertyValue);
	}
	
	ActivationClientImpl() {
		this(null, null, null, null);
	}

    /**
     * The caller needs the view, the model needs the view and the caller, and the controller needs
     * the command factory, view and model, so the creation order below cannot be changed.
     */
    ActivationClientImpl(final WIResourceBundle resources, final WILogger logger,
            Properties systemProperties, ActivationClientComponentFactory componentFactory) {
        this.resourceBundle = resources;
        this.commandFactory = componentFactory.createControllerCommandFactory();
        this.view = componentFactory.createApplicationView(this.resourceBundle, logger, true, true);
        this.caller = componentFactory.createWebServiceCaller(this.view);
        this.model = componentFactory.createActivationModel(this.view,this.caller);
        this.controller = componentFactory.createApplicationController(this.commandFactory, this.view, this.model);
        // Must be set before the handler loop, which the proxy handlers use.
        this.tcp = view.getTransportClientProperties();

        // containsKey checks only entries held directly in the Properties object, not its
        // defaults. An entry whose value is empty still triggers its handler.
        for (PropertyHandler handler : PropertyHandler.values()) {
        	if (systemProperties.containsKey(handler.getName())) {
        		handler.getCommand().set(this, systemProperties.getProperty(handler.getName()));
        	}
        }

        // Attached only after every property has been applied to the model and view.
        this.view.setApplicationController(this.controller);
    }

    public void start() {
        this.controller.start();
    }

	public void exception(Throwable exception) {
		this.view.exception(exception);
	}

	public void exception(Throwable exception, boolean isFatal) {
		this.view.exception(exception, isFatal);
	}

}
