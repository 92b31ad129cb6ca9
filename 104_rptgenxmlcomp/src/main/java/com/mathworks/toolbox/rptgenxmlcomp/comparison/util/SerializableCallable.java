package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * A {@link Callable} that is also {@link Serializable}.
 *
 */

public interface SerializableCallable<T extends Serializable> extends Callable<T>, Serializable {
}
