package com.mathworks.toolbox.coder.web.service;

import com.mathworks.toolbox.coder.web.comm.AllowConnectorMapping;

/**
 * Subscriber type of the outbound topic that broadcasts "open" operations to the web-based UI
 * ({@code WebConstants.OPEN_BROADCAST_TOPIC}).
 */
@AllowConnectorMapping
public interface GenericResponse {
}
