package com.mathworks.toolbox.distcomp.mjs.core.task;

/** Marker interface for the result of a task execution. */
public interface Result {
}
