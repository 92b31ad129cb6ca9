/*
 * Declares the per-session services a session builds: an error handler bound to a role mapping, a
 * keep-alive over a raw peer output group firing at the given period and unit, and the parfor
 * controller factory.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.parfor.ParforController;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;

import java.util.concurrent.TimeUnit;

/**
 * Builds services for a session.
 */
public interface SessionServicesFactory {
    SessionErrorHandler buildErrorHandler(SessionRoleMapping sessionRoleMapping);

    KeepAlive buildKeepAlive(OutputGroup rawPeerGroup, long period, TimeUnit unit);

    ParforController.Factory getParforControllerFactory();
}
