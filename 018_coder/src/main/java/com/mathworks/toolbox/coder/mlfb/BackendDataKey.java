package com.mathworks.toolbox.coder.mlfb;

import org.jetbrains.annotations.NotNull;

/**
 * Values are used as type-safe keys within a data map that is communicated between a {@link ModelBackendInterface} and
 * {@link BackendDataReceiver}.  The keys indicate what data has been refreshed (or requires refreshed).  Clients which
 * do not recognize a refreshed key may safely ignore the map entry.
 */
public enum BackendDataKey implements StructMappable {

    RUNS("runs"),
    COMPILATION_REPORT("report"),
    RUN_RESULTS("runResults"),
    INACTIVE_COMPILATION_REPORTS("inactiveReports"),
    REPLACEMENTS("replacements"),
    UNSUPPORTED_FUNCTIONS("unsupportedFunctions"),
    CONVERTED_VARIANT_INFO("convertedVariant"),
    BLOCK_ENABLED_STATES("enabledStates"),
    SHARED_SETTINGS("settings"),
    APPLY_ERRORS("errors");

    /**
     * Field name used when this key is mapped to a struct. Each constant has a distinct name.
     */
    private final String fStructField;

    BackendDataKey(String structField) {
        fStructField = structField;
    }

    @Override
    @NotNull
    public String getStructField() {
        return fStructField;
    }

    /**
     * Get all data keys that should be refreshed in response to
     * the backend structure being refreshed.
     *
     * @return a non-null array of data keys
     */
    @NotNull
    public static BackendDataKey[] getBackendRefreshKeys() {
        // A new array is built on every call, so a caller may modify the result without affecting
        // other callers.
        return new BackendDataKey[]{COMPILATION_REPORT, RUN_RESULTS, BLOCK_ENABLED_STATES, UNSUPPORTED_FUNCTIONS};
    }

    /**
     * Get all data keys that should be refreshed after
     * simulation has been run.
     *
     * @return a non-null array of data keys
     */
    @NotNull
    public static BackendDataKey[] getSimRefreshKeys() {
        // After a simulation only the run results are requested again, unlike the wider set in
        // getBackendRefreshKeys.
        return new BackendDataKey[]{RUN_RESULTS};
    }
}
