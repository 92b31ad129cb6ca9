/*
 * Calls the activation web service to validate, refresh and deactivate activations, passing the
 * release given at construction and the JVM default locale. The connection stub is set only by a
 * BindingThread from getBindingThread. When run, that thread builds a stub for the endpoint URL,
 * configures it and pings it with the user name. Any failure leaves the connection null, so
 * callers run the binding thread and check isConnected before calling operations that use the
 * stub.
 */
package com.mathworks.mlwebservices;

import com.mathworks.internal.activationws.client.ActivationServiceStub;
import com.mathworks.internal.activationws.client.MWADeactivateResponse;
import com.mathworks.internal.activationws.client.MWAMachineAttribute;
import com.mathworks.internal.activationws.client.MWARefreshRightsResponse;
import com.mathworks.internal.activationws.client.MWAValidateResponse;
import com.mathworks.webproxy.ProxyConfiguration;

import java.rmi.RemoteException;
import java.util.Locale;

public class DefaultValidationService extends DefaultService implements ValidationService
{
    /**
     * Null until a binding thread finishes without being cancelled; it is written from that
     * worker's thread.
     */
    private ActivationServiceStub fServiceConnection;

    private final String fRelease;

    public DefaultValidationService(final String release, final ProxyConfiguration proxyConfiguration)
    {
        super(proxyConfiguration);
        fRelease = release;
    }

    public boolean isConnected()
    {
        return fServiceConnection != null;
    }

    public void disconnect()
    {
        // Only drops the reference; a later bind is needed before calling the operations again.
        fServiceConnection = null;
    }

    public WSSwingWorker getBindingThread(final String userName)
    {
        return new BindingThread(userName);
    }

    public MWAValidateResponse validate(final int MWA_ERROR_CODE, final MWAMachineAttribute[] attributes, final String webKey, final String id) throws RemoteException
    {
        final String locale = Locale.getDefault().toString();
        // The id goes first to the stub, ahead of the release, so the order differs from this
        // method's own parameter order.
        return fServiceConnection.validate(id, fRelease, MWA_ERROR_CODE, attributes, locale, webKey);
    }

    public MWARefreshRightsResponse refresh(final int MWA_ERROR_CODE, final MWAMachineAttribute[] attributes, final String webKey, final String id) throws RemoteException
    {
        final String locale = Locale.getDefault().toString();
        return fServiceConnection.refreshRights(id, fRelease, MWA_ERROR_CODE, attributes, locale, webKey);
    }

    public MWADeactivateResponse deactivate(final String ignored, final int MWA_ERROR_CODE, final MWAMachineAttribute[] attributes, final String webKey, final String id) throws RemoteException
    {
        final String locale = Locale.getDefault().toString();
        // The first parameter of this method is not forwarded to the service.
        return fServiceConnection.deactivate(id, fRelease, MWA_ERROR_CODE, attributes, locale, webKey);
    }

    public MWAValidateResponse validateByEntitlementId(int MWA_ERROR_CODE, MWAMachineAttribute[] attributes, String webKey, String id) throws RemoteException
    {
        final String locale = Locale.getDefault().toString();
        return fServiceConnection.validateByEntitlementId(id, fRelease, MWA_ERROR_CODE, attributes, locale, webKey);
    }

    public MWARefreshRightsResponse refreshByEntitlementId(int MWA_ERROR_CODE, MWAMachineAttribute[] attributes, String webKey, String id) throws RemoteException
    {
        final String locale = Locale.getDefault().toString();
        return fServiceConnection.refreshRightsByEntitlementId(id, fRelease, MWA_ERROR_CODE, attributes, locale, webKey);
    }

    public MWADeactivateResponse deactivateByEntitlementId(final String ignored, final int MWA_ERROR_CODE, final MWAMachineAttribute[] attributes, final String webKey, final String id) throws RemoteException
    {
        final String locale = Locale.getDefault().toString();
        return fServiceConnection.deactivateByEntitlementId(id, fRelease, MWA_ERROR_CODE, attributes, locale, webKey);
    }



    public String getDefaultEndpointURL()
    {
        // WSEndPoints takes the URL from the MW_MWAWS_SERVICE environment variable when it is set
        // and non-empty, and otherwise from the URL manager.
        return WSEndPoints.getActivationServiceEndPoint();
    }

    private final class BindingThread extends WSSwingWorker
    {
        private final String userName;

        BindingThread(final String userName)
        {
            this.userName = userName;
        }

        public void run()
        {
            ActivationServiceStub connection;
            try
            {
                final String endpointURL = getEndpointURL();
                connection = new ActivationServiceStub(endpointURL);
                configureOptions(connection);
                // The ping makes the binding fail early if the service cannot be reached; any
                // Throwable below is treated as "not connected".
                connection.ping(userName);
            }
            catch (final Throwable ignore)
            {
                connection = null;
            }

            // A cancelled bind leaves the earlier connection untouched, even when this attempt
            // succeeded.
            if (!this.isCancelled())
            {
                fServiceConnection = connection;
            }
        }
    }
}
