/*
 * Exports a Remote object for remote calls, returning the exported reference, and later unexports
 * it.
 */
package com.mathworks.toolbox.distcomp.mjs.core.remote;

import java.rmi.Remote;
import java.rmi.server.ExportException;

public interface Exporter {
    <R extends Remote> R export(R remote) throws ExportException;

    void unexport(Remote remote);
}
