/*
 * Stand-in for the host engine's request (com.mathworks.mvm.exec.MatlabRequest): work handed to the
 * engine's executor, with the writers its output goes to.
 */
package com.mathworks.mvm.exec;

import java.io.Writer;

public abstract class MatlabRequest<T> {
    public static final Writer NULL_WRITER = Writer.nullWriter();

    public abstract String getDescription();
}
