package com.mathworks.toolbox.distcomp.pmode.parfor;

/**
 * Types of intervals.
 */
enum IntervalType
{
    /** All but the final interval, which are limited by the backlog of each worker. */
    NORMAL,
    /** The final interval, which is handed off to a single worker for execution. */
    FINAL
}
