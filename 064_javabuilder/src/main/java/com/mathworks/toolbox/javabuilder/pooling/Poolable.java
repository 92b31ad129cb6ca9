package com.mathworks.toolbox.javabuilder.pooling;

import java.rmi.Remote;

/**
 * Marks the remote interface of a component that a pool of component instances can serve.
 */
public interface Poolable extends Remote {
}
