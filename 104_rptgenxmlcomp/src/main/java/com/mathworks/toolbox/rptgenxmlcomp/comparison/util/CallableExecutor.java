package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * Executes Callables.
 */

public interface CallableExecutor extends Serializable {
    <T extends Serializable> T execute(Callable<T> callable) throws Exception;
}
