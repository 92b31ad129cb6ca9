/*
 * Builds the exceptions reported by the control classes, each carrying an optional cause, a
 * resource key of the caller's key type K and positional parameters. Each diagnoseWith method
 * picks a private subclass that stores its extra values as parameters in a fixed order. The
 * subclass exposes those values through one of the small getter interfaces, so callers can read
 * host, port, service name, service type, directory path or remote error without knowing the
 * concrete class. createFormattableException returns a formattable exception instead of a
 * diagnostic one. The factory has no fields, so one instance can be shared.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;

import java.io.Serializable;

/**
 * Factory for exceptions used in control logic.
 */
public class ControlExceptionFactory<K> implements Serializable {

    /**
     * Callers can test a returned exception against these interfaces to read a stored value. Each
     * implementation reads that value back from the parameter array by position.
     */
    public interface ErrorGetter {
        Throwable getError();
    }

    public interface HostGetter {
        String getHost();
    }

    public interface PortGetter {
        String getPort();
    }

    public interface ServiceNameGetter {
        String getServiceName();
    }

    public interface ServiceTypeGetter {
        String getServiceType();
    }

    public interface DirPathGetter {
        String getDirPath();
    }
    
    public DistcompDiagnosticException diagnoseWithServiceType(Throwable that, K resourceKey, String serviceType) {
        return new ServiceTypeException(that, resourceKey, serviceType);
    }

    /**
     * port is typed Object so callers can pass an int, which is boxed and later rendered with
     * toString in getPort.
     */
    public DistcompDiagnosticException diagnoseWithHostAndPort(Throwable that, K resourceKey, String host, Object port) {
        return new HostPortException(that, resourceKey, host, port);
    }

    public DistcompDiagnosticException diagnoseWithHostAndError(Throwable that, K resourceKey, String host, Throwable e) {
        return new HostRemoteException(that, resourceKey, host, e);
    }

    public DistcompDiagnosticException diagnoseWithServiceName(Throwable that, K resourceKey, String serviceName) {
        return new ServiceNameException(that, resourceKey, serviceName);
    }

    public DistcompDiagnosticException diagnoseWithDirPath(Throwable that, K resourceKey, String dirPath) {
        return new DirPathException(that, resourceKey, dirPath);
    }

    public DistcompDiagnosticException diagnose(Throwable that, K resourceKey, Object... params) {
        return new ControlDiagnosticException(that, resourceKey, params);
    }

    public FormattableException createFormattableException(Throwable that, K resourceKey, Object... params) {
        return new ControlFormattableException(that, resourceKey, params);
    }

    static class ControlFormattableException extends FormattableException {
        public ControlFormattableException(Throwable that, Object resourceKey, Object... params) {
            super(that, resourceKey, params);
        }
    }

    /**
     * When assertions are enabled, checks that the key and every parameter are non-null. A null or
     * empty parameter array skips the parameter check.
     */
    private static class ControlDiagnosticException extends DistcompDiagnosticException {
        public ControlDiagnosticException(Throwable that, Object resourceKey, Object... params) {
            super(that, resourceKey, params);

            assert (resourceKey != null) : "resourceKey must not be null";
            if (params != null && params.length > 0) {
                for (Object param : params) {
                    assert (param != null) : "param values must not be null";
                }
            }
        }
    }

    private static class ServiceTypeException extends ControlDiagnosticException implements ServiceTypeGetter {

        public ServiceTypeException(Throwable that, Object resourceKey, String serviceType) {
            super(that, resourceKey, serviceType);
        }

        public String getServiceType() {
            return (String) getParams()[0];
        }
    }

    /**
     * Stores the host as parameter 0 and the second value as parameter 1, and the getters of both
     * subclasses depend on that order.
     */
    private static abstract class HostException extends ControlDiagnosticException implements HostGetter {
        public HostException(Throwable that, Object resourceKey, String host, Object port) {
            super(that, resourceKey, host, port);
        }

        @Override
        public String getHost() {
            return (String) getParams()[0];
        }
    }

    private static class HostPortException extends HostException implements PortGetter {

        public HostPortException(Throwable that, Object resource, String host, Object port) {
            super(that, resource, host, port);
        }

        @Override
        public String getPort() {
            return getParams()[1].toString();
        }

        @Override
        public String getMessage() {
            // When a cause exists, its message is appended after a colon and a space.
            // CommandSender.handleConnectionException builds one with a null cause for
            // unrecognized failures, so only the base message is used there.
            final Throwable cause = getCause();
            return cause != null
                    ? super.getMessage() + ": " + cause.getMessage()
                    : super.getMessage();
        }

        @Override
        public String getLocalizedMessage() {
            final Throwable cause = getCause();
            return cause != null
                    ? super.getLocalizedMessage() + ": " + cause.getLocalizedMessage()
                    : super.getLocalizedMessage();
        }
    }

    private static class HostRemoteException extends HostException implements ErrorGetter {
        private final Throwable fError;

        public HostRemoteException(Throwable that, Object resourceKey, String host, Throwable e) {
            // The remote error becomes parameter 1. A formattable error is stored as the exception
            // itself so it can be formatted later, and any other error is stored as its localized
            // message. The full Throwable is also kept in fError for getError.
            super(that, resourceKey, host, getErrorParam(e));
            fError = e;
        }

        public Throwable getError() {
            return fError;
        }

        private static Object getErrorParam(Throwable e) {
            assert (e != null) : "remoteError must not be null.";
            return e instanceof FormattableException
                    ? e
                    : e.getLocalizedMessage();
        }
    }

    private static class ServiceNameException extends ControlDiagnosticException implements ServiceNameGetter {

        public ServiceNameException(Throwable that, Object resourceKey, String serviceName) {
            super(that, resourceKey, serviceName);
        }

        public String getServiceName() {
            return (String) getParams()[0];
        }
    }

    private static class DirPathException extends ControlDiagnosticException implements DirPathGetter {
        
        public DirPathException(Throwable that, Object resourceKey, String dirPath) {
            super(that, resourceKey, dirPath);
        }

        public String getDirPath() {
            return (String) getParams()[0];
        }
    }
}
