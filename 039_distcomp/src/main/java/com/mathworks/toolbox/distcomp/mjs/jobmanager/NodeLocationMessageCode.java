/*
 * Each constant names one node-location message, and its resource bundle key and message ID are
 * its own name appended to a fixed prefix; for example, MJSNameMessage yields key
 * "parallel.cluster.jobmanager.MJSNameMessage" and ID
 * "parallel:cluster:jobmanager:MJSNameMessage". The text is formatted by MessageGenerator using
 * the caller's arguments.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum NodeLocationMessageCode implements I18nMatlabIdentifiedMessageCreator {
    LocalHostNameMessage,
    LocalHostNameUnknown,
    FullyQualifiedHostNameUnknown,
    IPAddressMessage,
    IPAddressUnknown,
    MJSNameMessage,
    MJSHostNameMessage,
    MJSFullyQualifiedHostNameUnknown,
    MJSIPAddressMessage,
    WorkerNameMessage,
    WorkerHostNameMessage,
    WorkerFullyQualifiedHostNameUnknown,
    WorkerIPAddressMessage,
    FullyQualifiedHostNameMessage;
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mjs.jobmanager.resources.RES_node_location";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.jobmanager.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:jobmanager:";
    public String createMessage(final Object... arguments) {
        return MessageGenerator.createMessage(this, false, arguments);
    }
    public String createLocalizedMessage(final Object... arguments) {
        return MessageGenerator.createLocalizedMessage(this, false, arguments);
    }
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }
    /**
     * Since the key is derived from name(), renaming a constant also changes which resource entry
     * it reads, so the bundle must be kept in step.
     */
    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + this.name();
    }
    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + this.name();
    }
}
