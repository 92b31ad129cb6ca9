/*
 * Gives service threads what they need from the surrounding program: localized strings, logging at
 * four levels, progress notifications, error and exception reporting, the client string, transport
 * settings, a proxy tester and an executor. Because it extends Thread.UncaughtExceptionHandler, a
 * view can also serve as a thread's uncaught-exception handler.
 */
package com.mathworks.instutil.services;

import com.mathworks.net.transport.MWTransportClientProperties;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

public interface ServiceThreadView extends Thread.UncaughtExceptionHandler {

    String intlString(String messageKey);

    void logInfo(String msg);

    void logFine(String msg);

    void logSevere(String msg);

    void logWarning(String msg);

    void serviceCallStarted(ServiceThread<?> thread, String keyPrefix, String messageKey);

    void serviceCallRunning();

    void serviceCallDone();

    void error(String messageKey, String title);

    void exception(Throwable t, boolean warn);

    String getClientString();

    Logger getLogger();

    MWTransportClientProperties getTransportClientProperties();

    ProxyTester getProxyTester();

    ExecutorService getExecutor();
}
