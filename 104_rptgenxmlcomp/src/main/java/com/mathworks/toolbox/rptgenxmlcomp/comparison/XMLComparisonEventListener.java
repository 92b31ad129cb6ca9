package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

/**
 * Interface for {@link XMLComparison} event listeners.
 *
 */
public interface XMLComparisonEventListener {
    /**
     * Notification that the filtering of two {@link Tree}s has completed.
     */
    void filteringFinished();

    /**
     * Notification that the filtering process for two {@link Tree}s has started.
     */
    void filteringStarted();

    /**
     * Notification that the {@link Comparison} has finished.
     */
    void comparisonFinished();

    /**
     * Notification that the {@link Comparison} has begun.
     */
    void comparisonStarted();

    /**
     * Notification of a fatal error in the {@link Comparison} process.
     */
    void fatalError(XMLComparisonException e);
}
