/*
 * Stand-in for the host comparison tool's result with a score
 * (com.mathworks.comparisons.compare.ScoredResult).
 */
package com.mathworks.comparisons.compare;

public interface ScoredResult {
    Score getScore();
}
