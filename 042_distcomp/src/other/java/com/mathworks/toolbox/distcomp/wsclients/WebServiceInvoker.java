/*
 * Runs one web-service call and converts each failure type from the client library into a matching
 * WebServiceException subclass. The original cause is logged before the new exception is thrown.
 * The specific service exceptions are caught ahead of MathWorksServiceException and
 * MathWorksClientException. Any other Exception becomes the private unexpected type. A successful
 * result passes through unchanged.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.client.core.ProxyAuthenticationRequiredException;
import com.mathworks.webservices.client.core.ServiceNotFoundException;
import com.mathworks.webservices.client.core.ServiceUnavailableException;

import java.net.UnknownHostException;
import java.util.concurrent.Callable;

/**
 * Handles exceptions thrown by web service calls and translates them into appropriate
 * exceptions.
 * 
 */
public class WebServiceInvoker<V> {
    
    /**
     * Returns whatever the callable returns, including null. A failure of the callable surfaces as
     * exactly one WebServiceException subclass.
     */
    public V invokeAndHandleException(Callable<V> callable) throws WebServiceException {

        V result;
        try {
            result = callable.call();
        }
        catch (ServiceNotFoundException cause) {
            WSServiceNotFoundException toThrow = new WSServiceNotFoundException(cause);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because the web service could not be found.", cause);
            throw toThrow;
        }
        catch (ServiceUnavailableException cause) {
            WSServiceUnavailableException toThrow = new WSServiceUnavailableException(cause);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because the web service was unavailable", cause);
            throw toThrow;
        } 
        catch (ProxyAuthenticationRequiredException cause) {
            WSProxyAuthenticationRequiredException toThrow = new WSProxyAuthenticationRequiredException(cause);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because of a proxy authentication failure", cause);
            throw toThrow;
        }
        catch (MathWorksServiceException cause) {
            // Status 401 becomes an authentication failure and is logged at level TWO. Any other
            // status, such as 500, becomes a pass-through exception whose message wraps the
            // service's own text, logged at level ONE.
            if (cause.getStatusCode() == 401) {
                WSAuthenticationFailureException toThrow = new WSAuthenticationFailureException(cause);
                String message = String.format("Web service call failed due to an authentication failure."
                        + "Status code %d, Error code: %s", cause.getStatusCode(), cause.getErrorCode());
                Log.LOGGER.log(DistcompLevel.TWO, message, cause);
                throw toThrow;
            }
            else {
                // 401 is authentication error code.
                ServiceErrorPassThroughException toThrow = new ServiceErrorPassThroughException(cause);
                String message = String.format("Web service call failed. " +
                                               "Status code: %d, Error code: %s", cause.getStatusCode(), cause.getErrorCode());
                Log.LOGGER.log(DistcompLevel.ONE, message, cause);
                throw toThrow;
            }
        } 
        catch (MathWorksClientException cause) {
            // Only a client exception whose direct cause is an UnknownHostException maps to the
            // unknown-host type, and that cause's message becomes the message argument. Any other
            // client exception becomes a generic client error.
            if (cause.getCause() instanceof UnknownHostException) {
                UnknownHostException underlyingUnknownHostCause = (UnknownHostException) cause.getCause();
                // The chained cause is the wrapping client exception, not the inner
                // UnknownHostException.
                WSUnknownHostException toThrow = new WSUnknownHostException(cause, underlyingUnknownHostCause.getMessage());
                Log.LOGGER.log(DistcompLevel.ONE, "Unable to connect to MathWorks web services.", cause);
                throw toThrow;
            }
            else {
                ClientErrorException toThrow = new ClientErrorException(cause);
                Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed due to a client error.", cause);
                throw toThrow;
            }
        }
        catch (Exception e) {
            // Any other checked or runtime exception from the call ends up here and is wrapped as
            // an unexpected exception.
            Log.LOGGER.log(DistcompLevel.ONE, "An unexpected exception occurred during a web service call.", e);
            throw new WSUnexpectedException(e);
        }
        return result;
        
    }
    
    private static final class WSUnexpectedException extends WebServiceException {
        WSUnexpectedException(Exception cause) {
            // The cause is passed twice: once as the chained cause, and once as the single message
            // argument for the UnexpectedException code.
            super(WebServiceErrorCode.UnexpectedException, cause, cause);
        }
    }
}
