/*
 * Runs a caller's command and turns whatever it throws into one WebServiceException subclass,
 * logging the original exception before throwing the replacement. Java uses the first catch clause
 * whose type matches, so the broad MathWorksServiceException, MathWorksClientException and
 * Exception clauses only receive what the earlier, more specific clauses did not. The caller's
 * ResourceCatalogMessage fills the message for the not-found, unavailable, proxy, authentication
 * and client-error cases. The cluster-not-found, pass-through, unknown-host and unexpected cases
 * ignore it.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.client.core.ProxyAuthenticationRequiredException;
import com.mathworks.webservices.client.core.ServiceNotFoundException;
import com.mathworks.webservices.client.core.ServiceUnavailableException;
import com.mathworks.webservices.clients.cloudcenter.ClusterNotFoundException;

import java.net.UnknownHostException;
import java.util.concurrent.Callable;

/**
 * Class to provide consistent processing of exceptions from MathWorks web services.
 */
public class WebServiceInvoker<V> {

    /**
     * Calls the given command and converts any exception it throws into a WebServiceException.
     *
     * @param commandToCall Callable object to execute
     * @param alternateNotFoundMessage message used for the resulting web service exception
     * @return The result of calling the command.
     */
    public V invokeAndHandleException(final Callable<V> commandToCall,
                                      final ResourceCatalogMessage alternateNotFoundMessage) throws WebServiceException {
        try {
            return commandToCall.call();
        } catch (ServiceNotFoundException e) {
            final WSServiceNotFoundException wsEx = new WSServiceNotFoundException(e, alternateNotFoundMessage);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because the web service could not be found.", e);
            throw wsEx;
        } catch (ServiceUnavailableException e) {
            final WSServiceUnavailableException wsEx = new WSServiceUnavailableException(e, alternateNotFoundMessage);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because the web service was unavailable", e);
            throw wsEx;
        } catch (ProxyAuthenticationRequiredException e) {
            final WSProxyAuthenticationRequiredException wsEx = new WSProxyAuthenticationRequiredException(e, alternateNotFoundMessage);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because of a proxy authentication failure", e);
            throw wsEx;
        } catch (ClusterNotFoundException e) {
            // This case builds its exception from the caught exception alone, so the caller's
            // message is not used.
            final WSClusterNotFoundException wsEx = new WSClusterNotFoundException(e);
            Log.LOGGER.log(DistcompLevel.ONE, "Cluster not found", e);
            throw wsEx;
        } catch (MathWorksServiceException e) {
            // A 401 status becomes an authentication failure. WSAuthenticationFailureException
            // asserts this same status, so this check must stay ahead of its construction. This
            // path logs at level TWO, while every other path here logs at level ONE.
            if (e.getStatusCode() == 401) {
                final WSAuthenticationFailureException wsEx = new WSAuthenticationFailureException(e, alternateNotFoundMessage);
                Log.LOGGER.log(DistcompLevel.TWO, String.format("Web service call failed due to an authentication failure." +
                                "Status code %d, Error code: %s", e.getStatusCode(), e.getErrorCode()), e);
                throw wsEx;
            }
            // Any other status, for example 500, keeps the service's own message text, which
            // ServiceErrorPassThroughException reads back from the wrapped exception.
            final ServiceErrorPassThroughException wsEx = new ServiceErrorPassThroughException(e);
            Log.LOGGER.log(DistcompLevel.ONE, String.format("Web service call failed. Status code: %d, Error code: %s",
                    e.getStatusCode(), e.getErrorCode()), e);
            throw wsEx;
        } catch (MathWorksClientException e) {
            // Only a client error whose direct cause is an UnknownHostException is reported as an
            // unknown host. The host text comes from that cause's message, while the thrown
            // exception still wraps the outer client exception.
            if (e.getCause() instanceof UnknownHostException) {
                final UnknownHostException uhe = (UnknownHostException) e.getCause();
                final WSUnknownHostException wsEx = new WSUnknownHostException(e, uhe.getMessage());
                Log.LOGGER.log(DistcompLevel.ONE, "Unable to connect to MathWorks web services.", e);
                throw wsEx;
            }
            final ClientErrorException wsEx = new ClientErrorException(e, alternateNotFoundMessage);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed due to a client error.", e);
            throw wsEx;
        } catch (Exception e) {
            // Any other Exception is wrapped here, including checked exceptions from call().
            // Throwables that are not Exceptions, such as Errors, are not caught and pass through
            // unchanged.
            Log.LOGGER.log(DistcompLevel.ONE, "An unexpected exception occurred during a web service call.", e);
            throw new WSUnexpectedException(e);
        }
    }

    /**
     * Reports exceptions of no recognised type by placing the wrapped exception's plain or
     * localized message into the UnexpectedException message.
     */
    private static final class WSUnexpectedException extends WebServiceException {
        private static final long serialVersionUID = 1L;

        /**
         * The cause is held with its Exception type so both message getters can read it directly,
         * without going through getCause().
         */
        private final Exception fCause;

        WSUnexpectedException(final Exception cause) {
            super(cause);
            fCause = cause;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new webservices.UnexpectedException(fCause.getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new webservices.UnexpectedException(fCause.getLocalizedMessage());
        }

    }
}
