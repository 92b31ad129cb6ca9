/*
 * Stand-in for the host comparison tool's services of a comparison: its executor, logger and
 * progress controller (com.mathworks.comparisons.main.ComparisonServiceSet).
 */
package com.mathworks.comparisons.main;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;

import java.util.concurrent.ExecutorService;

public interface ComparisonServiceSet {
    ExecutorService getExecutorService();

    /** The executor of the tasks that run in the engine. */
    ExecutorService getMATLABExecutorService();

    Logger getLogger();

    ProgressController getProgressController();
}
