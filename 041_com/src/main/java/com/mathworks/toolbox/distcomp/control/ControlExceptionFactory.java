/*
 * Builds control-layer exceptions around a resource key of generic type K plus message parameters.
 * Each diagnoseWith* method wraps the cause in a private subclass that also implements a small
 * getter interface. Callers can then read the host, service type, service name, directory or
 * remote error back through that interface without knowing the concrete class. The
 * single-parameter subclasses store that value as params[0], which their getters read back.
 * createFormattableException produces a plain FormattableException subclass instead of a
 * diagnostic one.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;

import java.io.Serializable;

public class ControlExceptionFactory<K> implements Serializable {

	private static final long serialVersionUID = 3559472030921267836L;
	
	DistcompDiagnosticException diagnoseWithServiceType(final Throwable throwable, final K resourceKey, final String serviceType) {
        return new ServiceTypeException(throwable, resourceKey, serviceType);
	}
	
	DistcompDiagnosticException diagnoseWithHost(final Throwable throwable, final K resourceKey, final String host) {
    return new HostException(throwable, resourceKey, host);
  }
  
	/**
	 * No getter interface is attached here, so host and port are only reachable through the params
	 * array as elements 0 and 1.
	 */
	DistcompDiagnosticException diagnoseWithHostAndPort(final Throwable throwable, final K resourceKey, final String host, final Object port) {
    return new ControlDiagnosticException(throwable, resourceKey, host, port);
  }
  
	DistcompDiagnosticException diagnoseWithHostAndError(final Throwable throwable, final K resourceKey, final String host, final Throwable error) {
    return new HostRemoteException(throwable, resourceKey, host, error);
  }
  
	DistcompDiagnosticException diagnoseWithServiceName(final Throwable throwable, final K resourceKey, final String serviceName) {
    return new ServiceNameException(throwable, resourceKey, serviceName);
  }
  
	DistcompDiagnosticException diagnoseWithDirPath(final Throwable throwable, final K resourceKey, final String dirPath) {
    return new DirPathException(throwable, resourceKey, dirPath);
  }
  
	/**
	 * General entry point for any number of parameters; with assertions enabled, a null key or
	 * null parameter fails inside the ControlDiagnosticException constructor.
	 */
	public DistcompDiagnosticException diagnose(final Throwable throwable, final K resourceKey, Object... params) {
    return new ControlDiagnosticException(throwable, resourceKey, params);
  }
  
  /**
   * Unlike the diagnose methods, this performs no null checks on the key or parameters.
   */
  FormattableException createFormattableException(final Throwable throwable, final K resourceKey, Object... params) {
    return new ControlFormattableException(throwable, resourceKey, params);
  }
  
  static class ControlFormattableException extends FormattableException {
    private static final long serialVersionUID = 3509663346548713695L;

    ControlFormattableException(final Throwable cause, final Object resourceKey, Object... params) {
      super(cause, resourceKey, params);
    }
  }
  
  /**
   * Common base for the diagnostic subclasses; it passes everything to DistcompDiagnosticException
   * and then checks the inputs with assert statements, which only run when assertions are enabled.
   */
  private static class ControlDiagnosticException extends DistcompDiagnosticException {
    private static final long serialVersionUID = -599528368917656225L;
    
    ControlDiagnosticException(final Throwable cause, final Object resourceKey, Object... params) {
      super(cause, resourceKey, params);
      assert resourceKey != null : "resourceKey must not be null";
      // A null or empty varargs array skips the per-parameter check.
      if (params != null && params.length > 0) {
        for (Object param : params) {
          assert param != null : "param values must not be null";
        }
      }
    }
  }
	
	/**
	 * These getter interfaces are public so callers outside the package can query the private
	 * exception classes through them.
	 */
	public static interface ServiceTypeGetter {
		public String getServiceType();
	}
	
	public static interface HostGetter {
		public String getHost();
	}
	
	public static interface ErrorGetter {
	  public Throwable getError();
	}

	
	public static interface ServiceNameGetter {
		public String getServiceName();
	}
	
  public static interface DirPathGetter {
    public String getDirPath();
  }

	private static class ServiceTypeException extends ControlDiagnosticException implements ServiceTypeGetter {
    private static final long serialVersionUID = 9167289951799500144L;
		
		ServiceTypeException(final Throwable cause, final Object resourceKey, final String serviceType) {
      super(cause, resourceKey, serviceType);
		}
		
		public String getServiceType() {
		  // The constructor passed serviceType as the only parameter, so index 0 is always that
		  // string.
		  return (String) getParams()[0];
		}
	}
	
	private static class HostException extends ControlDiagnosticException implements HostGetter {
    private static final long serialVersionUID = -19419108577294198L;
		
		HostException(final Throwable cause, final Object resourceKey, final String host) {
      super(cause, resourceKey, host);
		}
		
		public String getHost() {
      return (String) getParams()[0];
		}
	}
	
	private static class HostRemoteException extends ControlDiagnosticException implements ErrorGetter {
    private static final long serialVersionUID = -6469983706339841266L;
    
    private final Throwable fError;
		
		HostRemoteException(final Throwable cause, final Object resourceKey, final String host, final Throwable remoteError) {
      // The params become [host, error param], so message formatting sees the host first and the
      // remote error second, while fError keeps the original throwable for getError.
      super(cause, resourceKey, host, getErrorParam(remoteError));
      fError = remoteError;
		}
		
    public Throwable getError() {
      return fError;
    }
    
    private static Object getErrorParam(final Throwable remoteError) {
      assert remoteError != null : "remoteError must not be null.";
      // A FormattableException stays as a throwable parameter so it can be formatted itself; any
      // other error is reduced to its localized message string.
      return (remoteError instanceof FormattableException) ? remoteError : remoteError.getLocalizedMessage();      
    }
	}
	
	private static class ServiceNameException extends ControlDiagnosticException implements ServiceNameGetter {	  
    private static final long serialVersionUID = 8730307895963121468L;
		
		ServiceNameException(final Throwable cause, final Object resourceKey, final String serviceName) {
      super(cause, resourceKey, serviceName);
		}
		
		public String getServiceName() {
      return (String) getParams()[0];
		}
	}

  private static class DirPathException extends ControlDiagnosticException implements DirPathGetter {
    private static final long serialVersionUID = -7565679396901718840L;
        
    DirPathException(final Throwable cause, final Object resourceKey, final String dirPath) {
      super(cause, resourceKey, dirPath);
    }
        
    public String getDirPath() {
      return (String) getParams()[0];
    }
  }
}
