/*
 * Client service that clears the command window and supplies messages.
 */
package com.mathworks.matlabserver.workercommon.client.services;

public interface ClientCommandWindowService extends MessageProducer {
    String SERVICE_ID = "ClientCommandWindowService";

    void clearCommandWindow();
}
