/*
 * Runs a web service call and turns each known client-library failure into a matching
 * WebServiceException, logging the failure before throwing. makeCallToWebService stamps the
 * request with a client string and the locale, then runs the callable through
 * invokeAndHandleException. Java takes the first catch clause that matches, so the narrower
 * exception types listed earlier win over MathWorksServiceException and MathWorksClientException
 * wherever they extend them. Anything left over becomes a WSUnexpectedException. The request must
 * be stamped before the callable sends it, which the static helper does in that order.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.client.core.MathWorksServiceRequest;
import com.mathworks.webservices.client.core.ProxyAuthenticationRequiredException;
import com.mathworks.webservices.client.core.ServiceNotFoundException;
import com.mathworks.webservices.clients.cloudcenter.ClusterNotFoundException;
import com.mathworks.webservices.clients.cloudcenter.NotAuthorizedException;

import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.Callable;

public class WebServiceInvoker<V> {

    /**
     * Read once at class load; a later Locale.setDefault does not change what the static helper
     * sends.
     */
    private static final String LOCALE = Locale.getDefault().toString();

    private static final String PCT_CLIENT_PREFIX = "MD" + "PCT";

    /**
     * "MDPCT" joined by a hyphen to the release string from InstutilResourceKeys.
     */
    private static final String PCT_CLIENT_STRING = PCT_CLIENT_PREFIX + "-" + InstutilResourceKeys.RELEASE.getString();

    private final String fPCTClientString;
    private final String fLocale;

    /**
     * Lets callers supply their own client string and locale instead of the static defaults.
     */
    public WebServiceInvoker(final String pctClientString, final String locale) {
        fPCTClientString = pctClientString;
        fLocale = locale;
    }

    public void setMathWorksServiceInfo(MathWorksServiceRequest request) {
        request.setClientString(fPCTClientString);
        request.setLocale(fLocale);
    }

    /**
     * Makes a call to a web service.
     * @param request the request
     * @param callable callable to execute that makes the web service call
     * @param resourceCatalogMessage message that will go into the WebServiceException that is created in case of an error
     * @param <T> return type of the callable
     * @throws WebServiceException if the call fails
     * @return the result of calling {@code callable.call()}
     */
    public static <T> T makeCallToWebService(MathWorksServiceRequest request, Callable<T> callable, ResourceCatalogMessage resourceCatalogMessage)
                    throws WebServiceException {
        // A fresh invoker per call; it holds only the two strings, so nothing is shared between
        // calls.
        WebServiceInvoker<T> invoker = new WebServiceInvoker<T>(PCT_CLIENT_STRING, LOCALE);
        invoker.setMathWorksServiceInfo(request);
        return invoker.invokeAndHandleException(callable, resourceCatalogMessage);
    }

    public V invokeAndHandleException(final Callable<V> callable, final ResourceCatalogMessage resourceCatalogMessage) throws WebServiceException {
        try {
            // The callable's result, null included, is returned unchanged; only thrown exceptions
            // are translated.
            return callable.call();
        } catch (ServiceNotFoundException e) {
            final WSServiceNotFoundException fault = new WSServiceNotFoundException(e, resourceCatalogMessage);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because the web service could not be found.", e);
            throw fault;
        } catch (ProxyAuthenticationRequiredException e) {
            final WSProxyAuthenticationRequiredException fault = new WSProxyAuthenticationRequiredException(e, resourceCatalogMessage);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because of a proxy authentication failure", e);
            throw fault;
        } catch (ClusterNotFoundException e) {
            final WSClusterNotFoundException fault = new WSClusterNotFoundException(e);
            Log.LOGGER.log(DistcompLevel.ONE, "Cluster not found", e);
            throw fault;
        } catch (NotAuthorizedException e) {
            final WSNotAuthorizedException fault = new WSNotAuthorizedException(e);
            Log.LOGGER.log(DistcompLevel.ONE, "Not authorized to access cluster", e);
            throw fault;
        } catch (MathWorksServiceException e) {
            // Status 401 gets the authentication failure wrapper with the caller's catalog message
            // and is logged at level TWO; every other status is logged at ONE.
            if (e.getStatusCode() == 401) {
                final WSAuthenticationFailureException fault = new WSAuthenticationFailureException(e, resourceCatalogMessage);
                final String msg = String.format("Web service call failed due to an authentication failure."
                                                 + "Status code %d, Error code: %s",
                                                 e.getStatusCode(),
                                                 e.getErrorCode());
                Log.LOGGER.log(DistcompLevel.TWO, msg, e);
                throw fault;
            } else {
                // Non-401 service errors are passed through with the service's own status and
                // error code rather than the caller's catalog message.
                final ServiceErrorPassThroughException fault = new ServiceErrorPassThroughException(e);
                final String msg = String.format("Web service call failed. Status code: %d, Error code: %s",
                                                 e.getStatusCode(),
                                                 e.getErrorCode());
                Log.LOGGER.log(DistcompLevel.ONE, msg, e);
                throw fault;
            }
        } catch (MathWorksClientException e) {
            // Only the direct cause is inspected; an UnknownHostException nested deeper falls
            // through to ClientErrorException.
            if (e.getCause() instanceof UnknownHostException) {
                final UnknownHostException cause = (UnknownHostException) e.getCause();
                final WSUnknownHostException fault = new WSUnknownHostException(e, cause.getMessage());
                Log.LOGGER.log(DistcompLevel.ONE, "Unable to connect to MathWorks web services.", e);
                throw fault;
            }
            final ClientErrorException fault = new ClientErrorException(e, resourceCatalogMessage);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed due to a client error.", e);
            throw fault;
        } catch (Exception e) {
            Log.LOGGER.log(DistcompLevel.ONE, "An unexpected exception occurred during a web service call.", e);
            throw new WSUnexpectedException(e);
        }
    }

    /**
     * Keeps the cause in its own field so both message forms can be filled from its plain and
     * localized messages.
     */
    private static final class WSUnexpectedException extends WebServiceException {

        private static final long serialVersionUID = 1L;
        private final Exception fCause;

        WSUnexpectedException(Exception cause) {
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
