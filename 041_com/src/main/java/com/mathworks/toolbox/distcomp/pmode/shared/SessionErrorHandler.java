/*
 * Joins ErrorHandler and CommunicationObserver, adding boolean initializeSpmd and
 * canInitializeSpmd methods.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public interface SessionErrorHandler
    extends ErrorHandler, CommunicationObserver
{

    boolean initializeSpmd();

    boolean canInitializeSpmd();

}
