package com.mathworks.toolbox.distcomp.mjs.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The type of a service
 */
public enum ServiceType {
    JOBMANAGER("jobmanager","_jobmanager_log","_jobmanager_sharedvm_log"),
    LOOKUP("lookup","_lookup_log","_lookup_sharedvm_log"),
    PHOENIX("phoenix","_phoenix_log","_phoenix_sharedvm_log"),
    WORKER("worker","_mlworker_log","_mlworker_sharedvm_log"),
    WORKERGROUP("workergroup","_workergroup_log","_workergroup_sharedvm_log");

    private final String fConfigName;
    private final String fServicePostFix;
    private final String fSharedVMPostFix;

    /**
     * Each config name must be unique: SERVICE_TYPE_MAP is keyed by it, and a duplicate would
     * overwrite an earlier constant.
     */
    private ServiceType(String aConfigName, String aServicePostFix, String aSharedVMPostFix) {
        fConfigName = aConfigName;
        fServicePostFix = aServicePostFix;
        fSharedVMPostFix = aSharedVMPostFix;
    }

    /*
     * Returns the configuration name of the service type
     */
    public String configName() {
        return fConfigName;
    }

    /*
     * Returns the log postfix of the service
     */
    public String getServicePostfix() {
        return fServicePostFix;
    }
    /*
     * Returns the log postfix for a service running in a shared VM.
     */
    public String getServiceSharedVMPostfix() {
        return fSharedVMPostFix;
    }

    /**
     * Printing or concatenating a constant yields its config name, the same key getServiceType
     * accepts.
     */
    @Override
    public String toString() {
        return fConfigName;
    }

    private static final Map<String,ServiceType> SERVICE_TYPE_MAP = new HashMap<String,ServiceType>();

    static {
        for (ServiceType st : ServiceType.values()) {
            SERVICE_TYPE_MAP.put(st.configName(), st);
        }
    }

    /**
     * Exact, case-sensitive match on the config name; returns null for an unknown key.
     */
    public static ServiceType getServiceType(String aServiceKey) {
        return SERVICE_TYPE_MAP.get(aServiceKey);
    }
}
