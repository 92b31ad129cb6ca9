package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Error codes for this client. Message text comes from the resource bundle named below.
 */
public enum GDSStorageErrorCode implements I18nMatlabIdentifiedMessageCreator {
    ReadDataError;
    
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mjs.client.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.mjs.client";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:mjs:client:";

    @Override
    public String createMessage(final Object... messageArgs) {
        return MessageGenerator.createMessage(this, false, messageArgs);
    }

    @Override
    public String createLocalizedMessage(final Object... messageArgs) {
        return MessageGenerator.createLocalizedMessage(this, false, messageArgs);
    }

    /**
     * The name of the Resource Bundle that contains the translated messages for this class' errors. To facilitate both
     * Java and Matlab implementations, enum that implements this interface must provide translated messages in all the
     * locales for which a ResourceBundle properties file exists.
     * 
     * @return name of ResourceBundle that contains error Java/Matlab properties files.
     */
    @Override
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    /**
     * Creates a key (to be used with the ResourceBundle) for this entry of the enum.
     * 
     * @return key (to be used with the ResourceBundle) for this entry of the enum.
     */
    @Override
    public String getBundleKey() {
        // The prefix and the constant name are joined with no separator. For example,
        // ReadDataError gives "parallel.cluster.mjs.clientReadDataError". Renaming a constant
        // changes its key, so the bundle entries must be renamed with it.
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }

    /**
     * Creates a Matlab Error identifier (to accompany the exception) for this entry of the enum.
     * 
     * @return Matlab Error identifier (to accompany the exception) for this entry of the enum.
     */
    @Override
    public String getMessageID() {
        // For example, ReadDataError gives "parallel:cluster:mjs:client:ReadDataError".
        return MATLAB_ERROR_ID_PREFIX + name();
    }    
    
}
