/*
 * Subscriber interface fully mapped over the Connector; its single message takes named parameters
 * timestamp, identifier, data.
 */
package com.mathworks.toolbox.coder.web.comm;

import com.mathworks.toolbox.coder.mb.MessagingMethod;

@AllowConnectorMapping
public interface GenericConnectorMessage {

    @MessagingMethod(parameters = {"timestamp", "identifier", "data"})
    void handleConnectorMessage(long timestamp, String identifier, String jsonContents);

}
