/*
 * Builds the diagnostic and formattable exceptions for control code, typed by the caller's
 * error-key enum K, as CommandSender does with its own ErrorKey. Each diagnoseWith method stores
 * its extra values in the params array of a ControlDiagnosticException subclass, and that
 * subclass's getter interface reads them back by position. The diagnose and
 * createFormattableException methods take free params with no getter attached.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;

import java.io.Serializable;

public class ControlExceptionFactory<K> implements Serializable {

    public DistcompDiagnosticException diagnoseWithServiceType(Throwable cause, K key,
            String serviceType) {
        return new ServiceTypeException(cause, key, serviceType);
    }

    public DistcompDiagnosticException diagnoseWithHostAndPort(Throwable cause, K key,
            String host, Object port) {
        return new HostPortException(cause, key, host, port);
    }

    public DistcompDiagnosticException diagnoseWithHostAndError(Throwable cause, K key,
            String host, Throwable error) {
        return new HostRemoteException(cause, key, host, error);
    }

    public DistcompDiagnosticException diagnoseWithServiceName(Throwable cause, K key,
            String serviceName) {
        return new ServiceNameException(cause, key, serviceName);
    }

    public DistcompDiagnosticException diagnoseWithDirPath(Throwable cause, K key,
            String dirPath) {
        return new DirPathException(cause, key, dirPath);
    }

    public DistcompDiagnosticException diagnose(Throwable cause, K key,
            Object... params) {
        return new ControlDiagnosticException(cause, key, params);
    }

    /**
     * The only factory method that returns a plain FormattableException, so none of the null
     * assertions in ControlDiagnosticException apply to it.
     */
    public FormattableException createFormattableException(Throwable cause, K key,
            Object... params) {
        return new ControlFormattableException(cause, key, params);
    }

    /**
     * Each getter interface is implemented by a nested exception class below that fills it from
     * its params.
     */
    public static interface ServiceTypeGetter {
        public String getServiceType();
    }

    public static interface ServiceNameGetter {
        public String getServiceName();
    }

    public static interface DirPathGetter {
        public String getDirPath();
    }

    public static interface HostGetter {
        public String getHost();
    }

    public static interface PortGetter {
        public String getPort();
    }

    public static interface ErrorGetter {
        public Throwable getError();
    }

    static class ControlFormattableException extends FormattableException {

        public ControlFormattableException(Throwable cause, Object key, Object... params) {
            super(cause, key, params);
        }
    }

    private static class ControlDiagnosticException extends DistcompDiagnosticException {
        public ControlDiagnosticException(Throwable cause, Object key, Object... params) {
            super(cause, key, params);

            // These checks run only when assertions are enabled. In that case a null key or any
            // null param fails with AssertionError after the superclass constructor has already
            // run.
            assert key != null : "resourceKey must not be null";

            if (params != null && params.length > 0) {
                for (Object p : params)
                    assert p != null : "param values must not be null";
            }
        }
    }

    private static class DirPathException extends ControlDiagnosticException implements
            DirPathGetter {
        public DirPathException(Throwable cause, Object key, String dirPath) {
            super(cause, key, dirPath);
        }

        public String getDirPath() {
            // The only param is the directory path, so index 0 is always present.
            return (String) getParams()[0];
        }
    }

    private static class ServiceNameException extends ControlDiagnosticException implements
            ServiceNameGetter {
        public ServiceNameException(Throwable cause, Object key, String serviceName) {
            super(cause, key, serviceName);
        }

        public String getServiceName() {
            return (String) getParams()[0];
        }
    }

    private static class ServiceTypeException extends ControlDiagnosticException implements
            ServiceTypeGetter {
        public ServiceTypeException(Throwable cause, Object key, String serviceType) {
            super(cause, key, serviceType);
        }

        public String getServiceType() {
            return (String) getParams()[0];
        }

    }

    private static abstract class HostException extends ControlDiagnosticException
            implements HostGetter {
        public HostException(Throwable cause, Object key, String host, Object port) {
            // Every host exception stores the host at index 0 and a second value at index 1: a
            // port for HostPortException, an error for HostRemoteException.
            super(cause, key, host, port);
        }

        public String getHost() {
            return (String) getParams()[0];
        }
    }

    private static class HostPortException extends HostException implements PortGetter {

        public HostPortException(Throwable cause, Object key, String host, Object port) {
            super(cause, key, host, port);
        }

        public String getPort() {
            // toString turns a port passed as an Integer, say 27350, into "27350", and a String
            // port comes back unchanged.
            return getParams()[1].toString();
        }
    }

    private static class HostRemoteException extends HostException implements ErrorGetter {
        private final Throwable fError;

        public HostRemoteException(Throwable cause, Object key, String host,
                Throwable error) {
            // The error param is the FormattableException itself when the error is one, and
            // otherwise its message string. Either way fError keeps the original Throwable.
            super(cause, key, host, getErrorParam(error));
            fError = error;
        }

        public Throwable getError() {
            return fError;
        }

        private static Object getErrorParam(Throwable error) {
            // A null error fails this assertion when assertions are on. With them off,
            // error.getMessage() throws NullPointerException.
            assert error != null : "remoteError must not be null.";
            return (error instanceof FormattableException) ? error : error.getMessage();
        }

    }

}
