/*
 * Holds two pieces of GUI state, a fixed-point save context and a check-for-issues log, each kept
 * through a plain setter and getter with no checks.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.toolbox.coder.fixedpoint.FixedPointRestorationHelper;

import org.jetbrains.annotations.Nullable;

/**
 * <p>Container class for keeping miscellaneous GUI state.</p>
 */
public final class BulkGuiState {
    private FixedPointRestorationHelper.FpStateSaveContext fFixedPointState;
    private String fCheckForIssuesLog;

    /**
     * Returns null until a log has been set, or after null is set.
     */
    @Nullable
    public String getCheckForIssuesLog() {
        return fCheckForIssuesLog;
    }

    public void setCheckForIssuesLog(final String aCheckForIssuesLog) {
        fCheckForIssuesLog = aCheckForIssuesLog;
    }

    /**
     * Null until setFixedPointState is first called with a non-null context.
     */
    @Nullable
    public FixedPointRestorationHelper.FpStateSaveContext getFixedPointState() {
        return fFixedPointState;
    }

    public void setFixedPointState(final FixedPointRestorationHelper.FpStateSaveContext aState) {
        fFixedPointState = aState;
    }
}
