/*
 * Messages the widget sends back: its serialized state, which is reported during deactivation, and
 * hyperlink URLs for the host to handle.
 */
package com.mathworks.toolbox.coder.web.embed;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.web.comm.AllowConnectorMapping;

@AllowConnectorMapping
public interface InboundWebComponentMessage {
    @MessagingMethod(parameters = "widgetState")
    void receiveRestorableState(String widgetState);

    @MessagingMethod(parameters = "url")
    void handleHyperlink(String url);
}
