/*
 * Immutable, package-private summary of one task's status: numeric ID and state, stored byte
 * count, error message, a warnings flag and the function name, each fixed at construction.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

final class TaskStatusInfo{

    private final int fId;
    private final int fState;
    private final long fStorageBytes;
    private final String fErrorMessage;
    private final boolean fHasWarnings;
    private final String fMLFunctionName;

    TaskStatusInfo( int id,
                    int state,
                    long storageBytes,
                    String message,
                    boolean hasWarnings,
                    String mlFunctionName ){
        fId = id;
        fState = state;
        fStorageBytes = storageBytes;
        fErrorMessage = message;
        fHasWarnings = hasWarnings;
        fMLFunctionName = mlFunctionName;
    }

    int getId(){ return fId; }

    int getState(){ return fState; }

    long getStorageBytes(){ return fStorageBytes; }

    String getErrorMessage(){ return fErrorMessage; }

    /**
     * An error counts only when the message is non-null and non-empty: null or an empty string
     * give false, any other text gives true.
     */
    boolean hasError(){ return fErrorMessage != null && !fErrorMessage.isEmpty(); }

    boolean hasWarnings(){ return fHasWarnings; }

    String getMLFunctionName(){ return fMLFunctionName; }

}
