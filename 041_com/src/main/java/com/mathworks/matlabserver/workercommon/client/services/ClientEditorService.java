/*
 * Client service that opens a file by path, either for editing or for debugging, and supplies
 * messages.
 */
package com.mathworks.matlabserver.workercommon.client.services;

public interface ClientEditorService extends MessageProducer {
    String SERVICE_ID = "ClientEditorService";

    void createOrOpenFile(String fileLocation);

    void openFileForDebugging(String fileLocation);
}
