package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWException;

/**
 * Base of a generated component class: holds the runtime instance its functions are called
 * through, until disposed.
 */
public abstract class MWComponentInstance<T> implements Disposable {
    protected final MWMCR fMCR;

    protected MWComponentInstance(MWMCR mcr) throws MWException {
        fMCR = mcr;
    }

    /**
     * Frees the runtime instance; later calls through it throw MWException.
     */
    public void dispose() {
        fMCR.dispose();
    }
}
