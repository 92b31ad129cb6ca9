/*
 * Defines the error codes of the remote shell protocol. Each constant builds its MATLAB error ID
 * and its resource bundle key from its own name via toString(), and names one shared bundle.
 * Message text comes from MessageGenerator, which receives this constant and a false flag.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum ScRemoteErrorCode
    implements I18nMatlabIdentifiedMessageCreator
{
    PeerOrLocalShell,
    PeerSCShellFutureInterrupted,
    StreamSegmentInputInterrupted,
    StreamSegmentOutputClosed,
    FailedToStartPeerMessaging,
    FailedToStartUnknownHost,
    PeerSCCouldNotConnect,
    PeerSCCouldNotConfirmStart,
    PeerSCShellFutureFulfillment,
    
    // windows service diagnosis errors:
    WindowsServiceControlProblemDiagnosed,
    CouldNotQueryServiceState,
    CouldNotCreateWindowsService,
    InterruptedStartOfService,
    FailedToStartServiceIO,
    ServiceNotRunning,
    InterruptedStopOfService,
    FailedToStopService,
    FailedToStopServiceIO,
    WindowsServiceUninstallFailedIO;

    private static final String RESOURCE_BASE_NAME =
        "com.mathworks.toolbox.distcomp.control.resources.RES_remoteprotocol";
    
    private static final String RESOURCE_BUNDLE_KEY_PREFIX =
        "parallel.control.remoteprotocol.";
    
    private static final String MATLAB_ERROR_ID_PREFIX =
        "parallel:control:remoteprotocol:";

    public String getMessageID() {
        // For example, PeerOrLocalShell gives "parallel:control:remoteprotocol:PeerOrLocalShell",
        // so renaming a constant changes the identifier that callers see.
        return MATLAB_ERROR_ID_PREFIX + toString();
    }

    public String getResourceBundleName() {
        return RESOURCE_BASE_NAME;
    }

    public String getBundleKey() {
        // The same constant name is appended after a dotted prefix, e.g.
        // "parallel.control.remoteprotocol.ServiceNotRunning", so the ID and the bundle key stay
        // paired by name.
        return RESOURCE_BUNDLE_KEY_PREFIX + toString();
    }

    public String createMessage(Object... args) {
        return MessageGenerator.createMessage(this, false, args);
    }

    public String createLocalizedMessage(Object... args) {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }
}
