package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

/**
 * This represents a request to discover all the MJS instances connected to the locator service.
 */
public class DiscoveryLookupRequest extends ServiceLookupRequest {
    
    /**
     * Create an empty discovery lookup request, to ask the peer lookup service to give us all the
     * connected {@link com.mathworks.toolbox.distcomp.mjs.service.UnicastService}-s.
     */
    DiscoveryLookupRequest() {
        // A null service name signals no name filter. The dispatcher recognises this request by
        // its type.
        super(null);
    }
}
