package com.mathworks.toolbox.distcomp.mjs.core.task.remote;

import com.mathworks.toolbox.distcomp.mjs.core.task.Result;

import java.io.Serializable;

/**
 *  A task result that can be serialized.
 */
public interface SerializableResult extends Result, Serializable { }
