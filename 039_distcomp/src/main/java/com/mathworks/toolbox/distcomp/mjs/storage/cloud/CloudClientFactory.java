package com.mathworks.toolbox.distcomp.mjs.storage.cloud;

import com.mathworks.webservices.mjs.CloudMJSClient;

/**
 * Factory for creating a cloud client.
 */
public interface CloudClientFactory {
    /**
     * Create a cloud client
     * @return a cloud client
     */
    CloudMJSClient create();
}
