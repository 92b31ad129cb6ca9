/*
 * Messaging interface marked for connector mapping that declares no messages.
 */
package com.mathworks.toolbox.coder.web.embed;

import com.mathworks.toolbox.coder.web.comm.AllowConnectorMapping;

@AllowConnectorMapping
public interface OutboundWebComponentEditMessage {}
