package com.mathworks.toolbox.distcomp.mjs.test;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Each constant's name forms both its bundle key and its MATLAB error ID. For example,
 * CommToJMMessage gives the key "parallel.cluster.jobmanager.CommToJMMessage" and the ID
 * "parallel:cluster:jobmanager:CommToJMMessage". Renaming a constant changes both.
 */
public enum TestErrorCode implements I18nMatlabIdentifiedMessageCreator {
    CommToJMMessage,
    CommFromJMMessage;

    /**
     * This bundle must hold a key for every constant, using the prefix below.
     */
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mjs.test.resources.RES_test";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.jobmanager.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:jobmanager:";

    /**
     * @see I18nMatlabIdentifiedMessageCreator#createMessage(Object...)
     *
     * @param arguments the values with which the message variables are to be replaced
     * @return the message including the message ID
     */
    public String createMessage(Object ... arguments)
    {
        // Per the contract above, this text includes the message ID.
        return MessageGenerator.createMessage(this, false, arguments);
    }

    /**
     * @see I18nMatlabIdentifiedMessageCreator#createLocalizedMessage(Object...)
     *
     * @param arguments the values with which the message variables are to be replaced
     * @return the localized message excluding the message ID
     */
    public String createLocalizedMessage(Object ... arguments)
    {
        // Per the contract above, this text excludes the message ID.
        return MessageGenerator.createLocalizedMessage(this, false, arguments);
    }

    /**
     * @see I18nMatlabIdentifiedMessageCreator#getResourceBundleName()
     *
     * @return the resource bundle name
     */
    public String getResourceBundleName()
    {
        return RESOURCE_BUNDLE_NAME;
    }

    /**
     * @see I18nMatlabIdentifiedMessageCreator#getBundleKey()
     *
     * @return the resource bundle key
     */
    public String getBundleKey()
    {
        return RESOURCE_BUNDLE_KEY_PREFIX + name(); // name() comes from Enum
    }

    /**
     * @see I18nMatlabIdentifiedMessageCreator#getMessageID()
     *
     * @return the full message ID
     */
    public String getMessageID()
    {
        return MATLAB_ERROR_ID_PREFIX + name(); // name() comes from Enum
    }
}
