/*
 * Each constant names one cluster-access failure and turns that name into both a MATLAB error
 * identifier and a resource-bundle key by adding a fixed prefix. Message text is built by passing
 * the constant itself to MessageGenerator, which is given the bundle name and key through the
 * getters below.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Internationalized message keys, prefixed with the package name.
 *
 */
public enum ClusterAccessErrorCode
    implements I18nMatlabIdentifiedMessageCreator
{
    /**
     * Renaming or reordering-by-rename any constant changes its identifier and bundle key, so the
     * matching entry in the resource bundle must be renamed with it.
     */
    NotConnectedToHostWithParameters,
    StreamInterrupted,
    CouldNotDispatchRemoteCommand,        
    CouldNotFulfilRemoteCommand,    
    StdOutStreamInterrupted, 
    CouldNotExecuteCommandRemoteStream,
    StdErrStreamInterrupted,
    CouldNotFinishReadingStreamsIO,
    CouldNotFinishReadingStreamsRuntime,
    CouldNotFulfilRemoteCommandStdOutBuffer,      
    CouldNotMakeRemoteDataLocationDispatch,
    CouldNotMakeRemoteDataLocationFulfillment,
    CouldNotMakeRemoteDataLocationInterrupted,
    CouldNotSendJobFilesDispatch,
    CouldNotSendJobFilesFulfillment,
    CouldNotSendJobFilesInterrupted,
    CouldNotRemoveJobFilesDispatch,
    CouldNotRemoveJobFilesFulfillment,
    CouldNotRemoveJobFilesInterrupted,
    JobAlreadyMirroredCannotSendFiles,
    JobAlreadyMirroredCannotRemoveFiles,
    JobAlreadyMirroredCannotStartMirror,
    JobStateRetrievalInterrupted,
    CouldNotCreateTempDir,
    CouldNotFindRemoteFileInfoDispatch,
    CouldNotFindRemoteFileInfoFulfillment,
    CouldNotFindRemoteFileInfoInterrupted,
    CouldNotRetrieveFilesDispatch,
    CouldNotRetrieveFilesFulfillment,
    CouldNotRetrieveFilesInterrupted,
    CouldNotMoveTmpFile;
    
    /**
     * All constants share one bundle; only the key differs per constant.
     */
    private static final String
        RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.clusteraccess.resources.RES_clusteraccess",
        RESOURCE_BUNDLE_KEY_PREFIX = "parallel.clusteraccess.",
        MATLAB_ERROR_ID_PREFIX = "parallel:clusteraccess:";


    @Override
    public String getMessageID() {
        // Enum toString is not overridden, so it yields the constant name; for example
        // StreamInterrupted gives parallel:clusteraccess:StreamInterrupted.
        return MATLAB_ERROR_ID_PREFIX + toString();
    }

    @Override
    public String getResourceBundleName() {
        return RESOURCE_BASE_NAME;
    }

    @Override
    public String getBundleKey() {
        // For example StreamInterrupted is looked up as parallel.clusteraccess.StreamInterrupted.
        return RESOURCE_BUNDLE_KEY_PREFIX + toString();
    }

    @Override
    public String createMessage(Object... arguments) {
        // Both message methods pass the same false flag and differ only in which MessageGenerator
        // method they call.
        return MessageGenerator.createMessage(this, false, arguments);
    }

    @Override
    public String createLocalizedMessage(Object... arguments) {
        return MessageGenerator.createLocalizedMessage(this, false, arguments);
    }
}
