package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Checks protocol and versions of commands passed to the controller 
 */
public final class CommandDialogHandShake {

    //User visible black-box versions of protocols and versions
    static final int COMMAND_SENDER_PROTOCOL = 2999;

    private static final int R2012BPROTOCOL     = -1393754107;
    private static final int R2012BVERSION      = 1936850996;
    private static final int R2012BVERSION_ADMINCENTER = 1936851024;

    private CommandDialogHandShake() {}
    
    /**
     * Validate that the remote protocol and version are compatible
     * with this environment.
     *
     * @param remoteProtocol the remote protocol identifier number
     * @param remoteVersion the remote version identifier number
     * @throws HandShakeException if the protocol or version
     * numbers are incompatible with this version
     */
    static void checkProtocolAndVersion(final int remoteProtocol, final int remoteVersion) throws HandShakeException {
        // Validate version
        if (COMMAND_SENDER_PROTOCOL == remoteProtocol) {
            // 17 is the handshake version spoken by this side
            if (17 == remoteVersion) {
                return;
            } else {
                String remoteVersionStr = Version.getVersionStringFromNumber(remoteVersion);
                if (null != remoteVersionStr) {
                    throw new WrongVersionException(remoteVersionStr);
                } else {
                    throw new UnknownVersionException(remoteVersion);
                }
            }
        }
            
        // Special workaround for MATLAB 2012b.
        // If MATLAB 2012b sends version id 1936850996 or 1936851024 then it means it still uses the R2012B-protocol
        //tell user to update to MATLAB 2013a and up.
        if ((R2012BPROTOCOL == remoteProtocol)
                && ((R2012BVERSION == remoteVersion) || (R2012BVERSION_ADMINCENTER == remoteVersion))) {
            throw new Pre2013aVersionException();
        }

        // Not one of the protocols (and versions) we expect
        throw new UnknownProtocolException(remoteProtocol, remoteVersion);
    }

    /**
     * HandShakeException
     */
    static abstract class HandShakeException extends DispatchException {
        private HandShakeException(HandShakeErrorCode errorKey) {
            super(errorKey);
        }
    }

    /**
     * Handshake failure where the remote is speaking the correct
     * protocol, but the version has not been reported by our
     * Version class.
     */
    private final static class UnknownVersionException extends HandShakeException {
        private final int fVersion;

        private UnknownVersionException(final int remoteVersion) {
            super(HandShakeErrorCode.UnknownVersion);
            fVersion = remoteVersion;
        }

        protected Object[] getMessageArguments() {
            return new Object[] { fVersion, Version.VERSION_STRING };
        }
    }

    /**
     * Handshake failure where the remote is speaking the correct
     * protocol and has identified a version we have still defined
     * a name for.
     */
    private final static class WrongVersionException extends HandShakeException {
        private final String fRemoteVersion;

        private WrongVersionException(final String remoteVersion) {
            super(HandShakeErrorCode.WrongVersion);
            fRemoteVersion = remoteVersion;
        }

        protected Object[] getMessageArguments() {
            return new Object[] { fRemoteVersion, Version.VERSION_STRING };
        }
    }

    /**
     * Handshake failure where the remote is speaking the correct
     * protocol, but presumably an earlier (pre 2013a) version
     */
    private final static class Pre2013aVersionException extends HandShakeException {
        private Pre2013aVersionException() {
            super(HandShakeErrorCode.Pre2013aVersion);
        }

        protected Object[] getMessageArguments() {
            return new Object[] { Version.VERSION_STRING };
        }
    }

    /**
     * Handshake failure where we neither recognize the remote
     * version, nor the protocol.
     */
    private final static class UnknownProtocolException extends HandShakeException {
        private final int fProtocol;
        private final int fVersion;

        private UnknownProtocolException(final int remoteProtocol, final int remoteVersion) {
            super(HandShakeErrorCode.UnknownProtocol);
            fProtocol = remoteProtocol;
            fVersion = remoteVersion;
        }

        protected Object[] getMessageArguments() {
            return new Object[] { fProtocol, fVersion, Version.VERSION_STRING };
        }
    }
    
    public enum HandShakeErrorCode implements I18nMatlabIdentifiedMessageCreator {
        UnknownVersion,
        WrongVersion,
        Pre2013aVersion,
        UnknownProtocol;
        
        private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.control.resources.RES_control";
        private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.mjs.";
        private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:mjs:";

        public String getMessageID() {
            return MATLAB_ERROR_ID_PREFIX + toString();
        }
        public String getResourceBundleName() {
            return RESOURCE_BASE_NAME;
        }
        public String getBundleKey() {
            return RESOURCE_BUNDLE_KEY_PREFIX + toString();
        }
        public String createMessage(Object... args) {
            return MessageGenerator.createMessage(this, false, args);
        }
        public String createLocalizedMessage(Object... args) {
            return MessageGenerator.createLocalizedMessage(this, false, args);
        }
    }
        
}
