package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;

/**
 * One remote call of a proxied access, handed to InterruptibleUtils.execute.
 *
 * @param <T> what the call returns
 */
public interface MethodHelper<T> extends Callable<T> {

    @Override
    T call() throws MJSException, RemoteException;
}
