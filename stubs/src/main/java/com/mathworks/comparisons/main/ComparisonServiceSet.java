/*
 * Stand-in for the host comparison tool's services of a comparison: its executor and logger
 * (com.mathworks.comparisons.main.ComparisonServiceSet).
 */
package com.mathworks.comparisons.main;

import com.mathworks.comparisons.log.Logger;

import java.util.concurrent.ExecutorService;

public interface ComparisonServiceSet {
    ExecutorService getExecutorService();

    Logger getLogger();
}
