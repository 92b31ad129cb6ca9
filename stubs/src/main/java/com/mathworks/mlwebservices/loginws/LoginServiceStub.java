package com.mathworks.mlwebservices.loginws;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContextFactory;

/**
 * Stand-in for the vendor's login web-service client (a sign-in service: not rebuilt, no registry
 * serves it). It sends nothing: it answers the reachability check, and refuses every sign-in
 * (wrong e-mail address or password), with no token. Called members only.
 */
public class LoginServiceStub extends Stub {

    /** The code of the refusal message. */
    public static final int REFUSED = 1;

    public LoginServiceStub(String endpoint) throws AxisFault {
        // an empty client configuration: no transports or modules are loaded, nothing is sent
        _serviceClient = new ServiceClient(ConfigurationContextFactory.createEmptyConfigurationContext(), null);
        _serviceClient.getOptions().setTo(new EndpointReference(endpoint));
    }

    public void ping() {
    }

    public LoginReturn getLoginToken(String userName, String password, String locale, String clientInfo) {
        MWMessage message = new MWMessage();
        message.setCode(REFUSED);
        message.setSeverity(0);
        message.setDescription("The e-mail address or password is not correct.");
        ArrayOfMWMessage messages = new ArrayOfMWMessage();
        messages.setMessage(new MWMessage[]{message});
        LoginReturn refusal = new LoginReturn();
        refusal.setMessages(messages);
        return refusal;
    }
}
