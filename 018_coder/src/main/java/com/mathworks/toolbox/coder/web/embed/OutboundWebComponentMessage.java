/*
 * Messages sent to the embedded widget: focus it, commit or cancel an edit, enable or disable it,
 * request or restore its serialized state, and shut it down. Each annotation gives the parameter's
 * name in the message.
 */
package com.mathworks.toolbox.coder.web.embed;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.web.comm.AllowConnectorMapping;

@AllowConnectorMapping
public interface OutboundWebComponentMessage {
    @MessagingMethod(parameters = {})
    void gainFocus();

    @MessagingMethod(parameters = {})
    void commitEdit();

    @MessagingMethod(parameters = {})
    void cancelEdit();

    @MessagingMethod(parameters = "enabled")
    void setEnabled(boolean enabled);

    @MessagingMethod(parameters = {})
    void requestRestorableState();

    @MessagingMethod(parameters = "state")
    void restoreState(String state);

    @MessagingMethod(parameters = {})
    void shutdown();
}
