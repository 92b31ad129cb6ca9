/*
 * Each constant names one service-info error and derives its resource key and MATLAB error ID by
 * appending its constant name to a fixed prefix; MessageGenerator then formats the text. Neither
 * message variant includes the ID.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum ServiceInfoErrorMessage implements I18nMatlabIdentifiedMessageCreator {

    /** Mixture of versions in cluster */
    VersionMismatch,
    /** The MDCS hostname is invalid. */
    NoValidMDCSHostname;

    private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.control.serviceinfo.resources.RES_serviceinfo";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.mjs.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:mjs:";

    @Override
    public String getResourceBundleName() {
        return RESOURCE_BASE_NAME;
    }

    @Override
    public String getBundleKey() {
        // toString is not overridden, so this is the constant name: NoValidMDCSHostname gives the
        // key parallel.cluster.mjs.NoValidMDCSHostname.
        return RESOURCE_BUNDLE_KEY_PREFIX + this.toString();
    }

    @Override
    public String getMessageID() {
        // The same name with a colon prefix: VersionMismatch gives
        // parallel:cluster:mjs:VersionMismatch.
        return MATLAB_ERROR_ID_PREFIX + this.toString();
    }

    @Override
    public String createMessage(Object... args) {
        final boolean includeMessageID = false;
        return MessageGenerator.createMessage(this, includeMessageID, args);
    }

    @Override
    public String createLocalizedMessage(Object... args) {
        final boolean includeMessageID = false;
        return MessageGenerator.createLocalizedMessage(this, includeMessageID, args);
    }
}
