/*
 * Client service that opens a given URI in a browser and supplies messages.
 */
package com.mathworks.matlabserver.workercommon.client.services;

public interface ClientBrowserService extends MessageProducer {
    String SERVICE_ID = "ClientBrowserService";

    void openWithBrowser(String uri);

}
