package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.ParforController;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;

import java.util.concurrent.TimeUnit;

/**
 * A provider of services for a session: error handling, keep alive and PARFOR control.
 */
public interface SessionServicesFactory {
    /**
     * Builds the session's error handler from the given role mapping.
     */
    SessionErrorHandler buildErrorHandler( SessionRoleMapping roleMapping );

    /**
     * keepAlivePeriod is counted in timeUnit, and peers is the output group handed to the
     * KeepAlive.
     */
    KeepAlive buildKeepAlive( OutputGroup peers, long keepAlivePeriod, TimeUnit timeUnit );

    /**
     * Return a {@link ParforController.Factory} instance which can build a ParforController for
     * this Session
     * 
     * @return a {@link ParforController.Factory} instance for PARFOR operations
     */
    ParforController.Factory getParforControllerFactory();
}
