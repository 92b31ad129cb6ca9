/*
 * Adapts a local CallableExecutor to the RemoteCallableExecutor interface, passing each execute
 * call straight to it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteCallableExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.CallableExecutor;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.apache.commons.lang.Validate;

/**
 * An implementation of {@link RemoteCallableExecutor} that wraps a
 * {@link CallableExecutor}
 */
public class XMLComparisonRemoteCallableExecutor implements RemoteCallableExecutor {
    
    /**
     * Transient, so if this object is serialized the executor is skipped and a deserialized copy
     * holds null here.
     */
    private final transient CallableExecutor fExecutor;
    
    protected XMLComparisonRemoteCallableExecutor(final CallableExecutor executor) {
        // Commons Lang throws IllegalArgumentException on null, so the constructor fails before
        // any execute call can be made.
        Validate.notNull(executor);
        fExecutor = executor;
    }

    @Override
    public <T extends Serializable> T execute(final Callable<T> callable) throws Exception {
        // Any exception from the wrapped executor propagates unchanged.
        return fExecutor.execute(callable);
    }

}
