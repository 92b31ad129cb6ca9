/*
 * Lists the failures the peer lookup accessor can report. Each constant gets its message text
 * through MessageGenerator, and builds its resource-bundle key and its MATLAB error ID from its
 * own constant name.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum PeerLookupAccessorErrorCode implements I18nMatlabIdentifiedMessageCreator {
    CannotConnectToLookupService,
    CannotStartPeerSession,
    BadLookupServiceURI,
    ExceptionFromRemoteLookupService,
    RequiredCertificateNotProvided,
    LookupTimedOut;

    public String createMessage( final Object... args ) {
        return MessageGenerator.createMessage( this, false, args );
    }

    public String createLocalizedMessage( final Object... args ) {
        return MessageGenerator.createLocalizedMessage( this, false, args );
    }

    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + this.name();
    }

    /**
     * For LookupTimedOut this gives parallel:cluster:mjs:peerlookup:LookupTimedOut, and
     * getBundleKey gives parallel.cluster.mjs.peerlookup.LookupTimedOut.
     */
    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + this.name();
    }

    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mjs.peerlookupservice.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.mjs.peerlookup.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:mjs:peerlookup:";
}
