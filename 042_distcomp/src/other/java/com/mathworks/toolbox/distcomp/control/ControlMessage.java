/*
 * Names each message of the control package as one enum constant and turns a constant into a
 * MATLAB error identifier, a resource bundle key and formatted text. Both the identifier and the
 * key are built from the constant's name, so the name has to match a key in the RES_control
 * bundle, and renaming a constant changes the identifier that exceptions report as well as the
 * text they show. Text is produced by passing the constant itself and its arguments to
 * MessageGenerator, with createMessage and createLocalizedMessage as the two entry points.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum ControlMessage implements I18nMatlabIdentifiedMessageCreator {

    /**
     * Each constant's name becomes the suffix of its bundle key and of its error identifier, so
     * the spelling here is part of the lookup.
     */
    CleanedCheckpointData                            ,
    PersistenceDirDoesNotExist                       ,
    Stopped                                          ,
    Unknown                                          ,
    Name                                             ,
    RunningOnHost                                    ,
    NetworkAddresses                                 ,
    StartTime                                        ,
    Port                                             ,
    LookupInConfig                                   ,
    RegisteredWithLookup                             ,
    UsingMulticast                                   ,
    JobManager                                       ,
    JobManagers                                      ,
    NumWorkers                                       ,
    WorkerNamesHostNames                             ,
    DatabaseSize                                     ,
    VMHeapSize                                       ,
    DatabaseCacheSize                                ,
    WorkerLeaseTimeout                               ,
    Worker                                           ,
    Workers                                          ,
    Idle                                             ,
    Busy                                             ,
    Status                                           ,
    WorkerJMConnectionStatus                         ,
    WorkerJMHostname                                 ,
    FileDependDir                                    ,
    WorkerStartupDir                                 ,
    LookupProcess                                    ,
    LookupProcesses                                  ,
    MDCE                                             ,
    MDCESecurityLevel                                ,
    MDCEVersion                                      ,
    MDCEMatlabRoot                                   ,
    MDCEPlatform                                     ,
    MDCEDefFile                                      ,
    Running                                          ,
    NotRunning                                       ,
    ConnectionOk                                     ,
    ConnectionFailed                                 ,
    WorkerFailedToConnect                            ,
    LostConnection                                   ,
    LostConnectionTo                                 ,
    RetrievedMDCEStatus                              ,
    MDCESummary                                      ,
    RetrievingNodeStatus                             ,
    RetrievingNodeStatusOnHost                       ,
    FailedToGetLookupInfo                            ,
    FailedToGetJobManagerInfo                        ,
    FailedToGetWorkerInfo                            ,
    PersistenceDirExists                             ,
    StarterCleanedCheckpointData                     ,
    FailedToGetNodeInfo                              ,
    UsingCertificate                                 ,
    CertificateNotValid                              ,
    CertificateNotFound                              ,
    /**
     * BasePortNotInteger and BasePortOutOfBounds are both created by PortConfig with the raw
     * base-port string as their one argument.
     */
    BasePortNotInteger                               ,
    BasePortOutOfBounds                              ,
    WorkerStartSuccessDescription                    ,
    WorkerStopSuccessDescription                     ,
    WorkerPreStartDescription                        ,
    WorkerPreStopDescription                         ,
    WorkerStartNotNeededDescription                  ,
    WorkerStopNotNeededDescription                   ,
    /**
     * ControlWorker adds this as a warning, created with no arguments, when the lookup hosts
     * property is MDCE_LOOKUP_NOT_SPECIFIED, and then switches the worker to multicast.
     */
    WorkerNoLookupSpecifiedFallbackOnMulticast       ,
    JobManagerStartSuccessDescription                ,
    JobManagerStopSuccessDescription                 ,
    JobManagerPreStartDescription                    ,
    JobManagerPreStopDescription                     ,
    JobManagerStartNotNeededDescription              ,
    JobManagerStopNotNeededDescription               ,
    ControlConfigurationProblem                      ,
    /**
     * UnknownServiceType gets the unrecognised service type string; InvalidActionSpecified is
     * created with no arguments. Both come from ControlStartStopConfigParser.
     */
    UnknownServiceType                               ,
    InvalidActionSpecified                           ,
    LookupStartSuccessDescription                    ,
    LookupStopSuccessDescription                     ,
    LookupPreStartDescription                        ,
    LookupPreStopDescription                         ,
    LookupStartNotNeededDescription                  ,
    LookupStopNotNeededDescription                   ,
    WrongNumberOfArguments                           ,
    MDCEServiceVersion                               ,
    CannotParsePortNumber                            ,
    CannotParseLogLevel                              ,
    ListeningOnPort                                  ,
    ErrorWhileSending                                ,
    ErrorWhileClosingSocket                          ,
    ErrorWhileReceivingCommand                       ,
    ProblemWithProtocolAndVersion                    ,
    CurrentLogLevel                                  ,
    CurrentLogLocation                               ,
    RunningClusterLogLevelCommandOnLocalhost         ,
    RunningClusterLogLevelCommand                    ,
    /**
     * NoServicesFoundException uses this constant, with the job manager name as the only argument,
     * for its message, its localized message and its ID.
     */
    NoServiceFound                                   ,
    InvalidClusterLogCommand                         ,
    ClusterLogsCommand                               ;

    // Base name of message bundle containing the message.
    private static final String RESOURCE_BASE_NAME =
        "com.mathworks.toolbox.distcomp.control.resources.RES_control";
    
    // Common prefix for all resource bundle keys.
    private static final String RESOURCE_BUNDLE_KEY_PREFIX =
        "parallel.cluster.mjs.";
    
    // Common prefix for all MATLAB error identifiers.
    private static final String MATLAB_ERROR_ID_PREFIX =
        "parallel:cluster:mjs:";      

        
    /**
     * toString is not overridden, so it returns the constant's name. For example, NoServiceFound
     * gives "parallel:cluster:mjs:NoServiceFound".
     */
    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + this.toString();
    }
    
    /**
     * Every constant shares the same bundle, so all the keys for this enum must be in RES_control.
     */
    public String getResourceBundleName() {
        return RESOURCE_BASE_NAME;
    }

    /**
     * The key uses dots where the identifier uses colons. For example, NoServiceFound gives
     * "parallel.cluster.mjs.NoServiceFound".
     */
    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + this.toString();
    }

    /**
     * The arguments go through unchanged as a varargs array, and a call with none passes an empty
     * array. This variant and the localized one differ only in which MessageGenerator method they
     * call, and both pass false as the second argument.
     */
    public String createMessage(Object... args) {
        return MessageGenerator.createMessage(this, false, args);
    }
    
    /**
     * ControlWorkerInfo uses this variant for every description it builds. The exceptions also use
     * it for getLocalizedMessage, while their getMessage uses createMessage.
     */
    public String createLocalizedMessage(Object... args) {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }
}
