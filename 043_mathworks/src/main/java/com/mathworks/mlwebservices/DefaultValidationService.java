/*
 * Forwards license validation, rights refresh and deactivation requests to the activation web
 * service, each in a plain and a by-entitlement-id form. Every call adds the release given to the
 * constructor and the default locale, and moves the security token to the first argument of the
 * remote call. The stub comes from a BindingThread worker that pings the endpoint before storing
 * it, so the request methods need a successful binding first; isConnected tells whether one exists
 * and disconnect drops it.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.ActivationServiceStub;
import com.mathworks.mlwebservices.mwaws.MWADeactivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWARefreshRightsResponse;
import com.mathworks.mlwebservices.mwaws.MWAValidateResponse;
import com.mathworks.net.transport.MWTransportClientProperties;

import java.rmi.RemoteException;
import java.util.Locale;

/**
 * Default implementation of <code>ValidationService.</code>
 */
public class DefaultValidationService extends DefaultService implements ValidationService {
    private final String fRelease;
    /**
     * Null until a binding succeeds, and again after disconnect or after a failed binding that was
     * not cancelled.
     */
    private ActivationServiceStub fServiceConnection;

    public DefaultValidationService(final String aRelease) {
        fRelease = aRelease;
    }

    public boolean isConnected() {
        return (fServiceConnection != null);
    }

    public void disconnect() {
        fServiceConnection = null;
    }

    public WSSwingWorker getBindingThread(final String aClientString, MWTransportClientProperties props) {
        return new BindingThread(aClientString, props);
    }

    public MWAValidateResponse validate(int aLicenseRequestType, MWAMachineAttribute[] aMachineAttributes,
                                        String aClientInformation, String aSecurityToken) throws RemoteException {
        // The locale is read on each call, so a change to the JVM default applies to the next
        // request.
        String locale = Locale.getDefault().toString();
        return fServiceConnection.validate(aSecurityToken, fRelease, aLicenseRequestType, aMachineAttributes, locale, aClientInformation);
    }

    public MWARefreshRightsResponse refresh(int aLicenseRequestType, MWAMachineAttribute[] aMachineAttributes,
                                            String aClientInformation, String aSecurityToken) throws RemoteException {
        String locale = Locale.getDefault().toString();
        return fServiceConnection.refreshRights(aSecurityToken, fRelease, aLicenseRequestType, aMachineAttributes, locale, aClientInformation);
    }

    /**
     * aTrackInfo1 goes out as the client-information argument after the locale; the request type
     * and machine attributes pass through unchanged.
     */
    public MWADeactivateResponse deactivate(String aTrackInfo, int aLicenseReqType,
                                                   MWAMachineAttribute[] aMachineAttributeArray,
                                                   String aTrackInfo1, String aSecurityToken) throws RemoteException {
        String locale = Locale.getDefault().toString();
        return fServiceConnection.deactivate( aSecurityToken, fRelease, aLicenseReqType, aMachineAttributeArray, locale, aTrackInfo1);
    }

    /**
     * Same arguments as validate, sent to the service's by-entitlement-id operation.
     */
    public MWAValidateResponse validateByEntitlementId(int aLicenseRequestType, MWAMachineAttribute[] aMachineAttributes,
                                        String aClientInformation, String aSecurityToken) throws RemoteException {
        String locale = Locale.getDefault().toString();
        return fServiceConnection.validateByEntitlementId(aSecurityToken, fRelease, aLicenseRequestType, aMachineAttributes, locale, aClientInformation);
    }

    public MWARefreshRightsResponse refreshByEntitlementId(int aLicenseRequestType, MWAMachineAttribute[] aMachineAttributes,
                                            String aClientInformation, String aSecurityToken) throws RemoteException {
        String locale = Locale.getDefault().toString();
        return fServiceConnection.refreshRightsByEntitlementId(aSecurityToken, fRelease, aLicenseRequestType, aMachineAttributes, locale, aClientInformation);
    }

    public MWADeactivateResponse deactivateByEntitlementId(String aTrackInfo, int aLicenseReqType,
                                                   MWAMachineAttribute[] aMachineAttributeArray,
                                                   String aTrackInfo1, String aSecurityToken) throws RemoteException {
        String locale = Locale.getDefault().toString();
        return fServiceConnection.deactivateByEntitlementId( aSecurityToken, fRelease, aLicenseReqType, aMachineAttributeArray, locale, aTrackInfo1);
    }

    private final class BindingThread extends WSSwingWorker {

        private final String clientString;
        private final MWTransportClientProperties props;

        BindingThread(final String aClientString, final MWTransportClientProperties aProps) {
            clientString = aClientString;
            props        = aProps;
        }

        /**
         * The ping with clientString checks that the configured stub reaches the endpoint before
         * it is stored; any Throwable leaves null instead.
         */
        public void run() {
            ActivationServiceStub currentStub = null;
            try {
                String endpoint = getEndpointURL();
                currentStub = new ActivationServiceStub(endpoint);
                configureOptions(currentStub, props);
                currentStub.ping(clientString);

            } catch (Throwable e) {
                currentStub = null;
            }
            // A cancelled worker leaves the field untouched, so a cancelled binding neither sets
            // nor clears the connection.
            if (!isCancelled()) {
                fServiceConnection = currentStub;
            }
        }
    }

    @Override
    public String getDefaultEndpointKey() {
        // getEndpointURL in DefaultService looks this key up in the endpoint resource bundle when
        // no URL was set; DefaultActivationService uses the same key.
        return "mwaws";
    }
}
