package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * ServiceAccessorErrorCode is an enumerated set of error codes and associated messageIDs and messages for use by the AccessorException class and
 * services generating messages with similar content. Messages are generated using MessageGenerator's createMessage method, so message arguments
 * should not be pre-escaped.
 */
enum ServiceAccessorErrorCode implements I18nMatlabIdentifiedMessageCreator
{
    // Format: key
    
    UnicastServiceNotFound,
    MulticastServiceNotFound,
    UnresolvableLookupURL;

    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.service.resources.RES_serviceaccessor";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.jobmanager.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:jobmanager:";

    @Override
    public String createMessage(final Object... args)
    {
        return MessageGenerator.createMessage(this, false, args);
    }

    @Override
    public String createLocalizedMessage(final Object... args)
    {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }

    @Override
    public String getResourceBundleName()
    {
        return RESOURCE_BUNDLE_NAME;
    }

    @Override
    public String getBundleKey()
    {
        // The constant's name forms both keys. For UnicastServiceNotFound the bundle key is
        // parallel.cluster.jobmanager.UnicastServiceNotFound and the message ID is
        // parallel:cluster:jobmanager:UnicastServiceNotFound. Renaming a constant changes both.
        return RESOURCE_BUNDLE_KEY_PREFIX + this.name();
    }

    @Override
    public String getMessageID()
    {
        return MATLAB_ERROR_ID_PREFIX + this.name();
    }
}
