/*
 * Rewrites URLs to carry a session nonce and obtains new nonces by sending messages through the
 * connector context. start registers the four nonce message types with the JSON serializer, and
 * stop removes them. doApplyNonce and doNewNonce each build a request, route it along a four-step
 * address and block on the future for the typed reply.
 */
package com.mathworks.matlabserver.connector.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.json.JsonSerializer;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.matlabserver.connector.nonce.ApplyNonce;
import com.mathworks.matlabserver.connector.nonce.ApplyNonceResponse;
import com.mathworks.matlabserver.connector.nonce.NewNonce;
import com.mathworks.matlabserver.connector.nonce.NewNonceResponse;
import com.mathworks.matlabserver.connector.util.SessionNonceHelper;

public class SessionNonceHelperImpl extends SessionNonceHelper {
    private final JsonSerializer jsonSerializer;
    private final Context context;
    
    public SessionNonceHelperImpl(JsonSerializer jsonSerializer, Context context) {
        this.context = context;
        this.jsonSerializer = jsonSerializer;
    }
    
    public void start() {
        jsonSerializer.registerSimpleType("connector/v1/ApplyNonce", ApplyNonce.class);
        jsonSerializer.registerSimpleType("connector/v1/ApplyNonceResponse", ApplyNonceResponse.class);
        jsonSerializer.registerSimpleType("connector/v1/NewNonce", NewNonce.class);
        jsonSerializer.registerSimpleType("connector/v1/NewNonceResponse", NewNonceResponse.class);
    }
    
    public void stop() {
        jsonSerializer.deregisterSimpleType("connector/v1/ApplyNonce");
        jsonSerializer.deregisterSimpleType("connector/v1/ApplyNonceResponse");
        jsonSerializer.deregisterSimpleType("connector/v1/NewNonce");
        jsonSerializer.deregisterSimpleType("connector/v1/NewNonceResponse");
    }
    
    protected String doApplyNonce(String url) {
        return applyNonce(url, false);
    }
    
    protected String doApplyNonce(String url, boolean refreshNonce) {
        if(refreshNonce) {
            url = url.replaceAll("snc=[a-zA-Z0-9]+", "");
            url = url.replaceAll("&&|&$|\\?$", "");
        }
        
        // Only URLs starting with http, https included, are accepted; this exception is thrown
        // before the try, so it reaches the caller.
        if (!url.startsWith("http")) {
            throw new IllegalArgumentException("Url paths are not yet supported.");
        }

        try {
            ApplyNonce message = new ApplyNonce();
            message.url = url;
            message.port = Connector.getPort();
            message.securePort = Connector.getSecurePort();

            Address address = new Address(new String[]{"connector/json/serialize", "connector/nativeBridge", "connector/json/deserialize", "connector/v1/nonce"});
            Future<Message> future = this.context.handle(message, address);
            // Blocks until the reply arrives; any failure here or in the cast is printed, and the
            // input URL is returned instead, already stripped if refreshNonce was set.
            Message response = future.get();
            ApplyNonceResponse nonceResponse = (ApplyNonceResponse) response;
            return nonceResponse.url;
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }
    
    protected String doNewNonce() {
        NewNonce message = new NewNonce();
        Address address = new Address(new String[]{"connector/json/serialize", "connector/nativeBridge", "connector/json/deserialize", "connector/v1/nonce"});
        // Unlike doApplyNonce, nothing is caught here, so a failed request or an unexpected reply
        // type reaches the caller.
        Future<Message> future = this.context.handle(message, address);
        Message response = future.get();
        NewNonceResponse nonceResponse = (NewNonceResponse)response;
        return nonceResponse.nonce;
    }
}
