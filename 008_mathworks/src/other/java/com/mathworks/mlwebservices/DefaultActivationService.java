/*
 * Talks to the activation service through an Axis2 stub that stays null until a binding worker
 * connects it. The worker builds the stub on the endpoint resolved by DefaultService, applies
 * timeout and proxy options and pings the service; the stub is published only after that succeeds
 * and only if the worker was not cancelled. Each request method then adds the release, OS version,
 * default locale and the controlling-product list fixed at construction. Every request method
 * dereferences the stub, so it expects a prior successful bind.
 */
package com.mathworks.mlwebservices;

import com.mathworks.internal.activationws.client.ActivationServiceStub;
import com.mathworks.internal.activationws.client.ArrayOfString;
import com.mathworks.internal.activationws.client.MWAActivateResponse;
import com.mathworks.internal.activationws.client.MWACanActivateResponse;
import com.mathworks.internal.activationws.client.MWACreateProfileResponse;
import com.mathworks.internal.activationws.client.MWAEnableHostedLicenseManagementResponse;
import com.mathworks.internal.activationws.client.MWAGetEntitlementsResponse;
import com.mathworks.internal.activationws.client.MWAGetLicenseManagementTypesResponse;
import com.mathworks.internal.activationws.client.MWAGetPeopleResponse;
import com.mathworks.internal.activationws.client.MWAMachineAttribute;
import com.mathworks.internal.activationws.client.MWAProfileResponse;
import com.mathworks.webproxy.ProxyConfiguration;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Properties;

public class DefaultActivationService extends DefaultService implements ActivationService {
    /**
     * Null means unbound; set only by BindingThread and cleared by disconnect.
     */
    private com.mathworks.internal.activationws.client.ActivationService fServiceConnection;
    private final String fOsVer;
    private final String fRelease;
    /**
     * Computed once in the constructor, so later changes to the Properties object do not alter the
     * products sent.
     */
    private final ArrayOfString controllingProducts;

    public DefaultActivationService(final String release, final String osVer, final Properties properties,
                                    final ProxyConfiguration proxyConfiguration) {
        super(proxyConfiguration);
        this.fOsVer = osVer;
        this.fRelease = release;
        // Example: properties containing a polyspace key give the two-code list; otherwise the six
        // base codes are sent with every entitlement query.
        this.controllingProducts = new ControllingProductProvider().getControllingProducts(properties);
    }

    @Override
    public boolean isConnected() {
        return fServiceConnection != null;
    }

    @Override
    public void disconnect() {
        fServiceConnection = null;
    }

    @Override
    public WSSwingWorker getBindingThread(String clientString) {
        return new BindingThread(clientString);
    }

    /**
     * Runs one bind attempt; a new worker is built per getBindingThread call and carries the
     * caller's client string into the ping.
     */
    final private  class BindingThread extends WSSwingWorker {
        private final String clientString;

        BindingThread(String clientString) {
            this.clientString = clientString;
        }

        @Override
        public void run() {
            ActivationServiceStub myConnection;
            try {
                // The endpoint comes from DefaultService, so an explicit override wins over the
                // default with track and protocol applied.
                final String endpoint = getEndpointURL();
                myConnection = new ActivationServiceStub(endpoint);
                configureOptions(myConnection);
                // The ping proves the endpoint answers; if it or any step above throws, the catch
                // discards the half-built stub.
                myConnection.ping(clientString);
            }
            catch (final Throwable t) {
                // a failed bind leaves the service disconnected
                myConnection = null;
            }

            // A cancelled worker leaves the current connection as it was, so a late result cannot
            // overwrite a newer bind or a disconnect.
            if (!isCancelled())
                fServiceConnection = myConnection;
        }
    }

    @Override
    public MWAGetEntitlementsResponse getEntitlements(final String securityToken, final String clientString) throws RemoteException {
        final String localeStr = getLocaleString();
        // Locale is read at call time, so a change to the JVM default locale affects the next
        // request.
        return fServiceConnection.getAllEntitlementsByControllingProduct(securityToken, controllingProducts, fRelease, localeStr, clientString);
    }

    @Override
    public MWAGetEntitlementsResponse getEntitlementByActivationKey(String securityToken, String activationKey, String clientString) throws RemoteException{
        final String localeStr = getLocaleString();
        return fServiceConnection.getAllEntitlementByControllingProductAndActivationKey(securityToken, controllingProducts, activationKey, fRelease, localeStr, clientString);
    }

    @Override
    public MWAActivateResponse activateAnonymous(final MWAMachineAttribute[] machineAttributes, final String activationKey,
            final String hostName, final String[] productCodes,final String clientString) throws RemoteException {

        final String localeStr = getLocaleString();

        return fServiceConnection.activateAnon(
                activationKey,
                machineAttributes,
                hostName,
                fRelease,
                fOsVer,
                productCodes,
                localeStr,
                clientString);
    }

    @Override
    public MWAActivateResponse activateAnonymous(final MWAMachineAttribute[] machineAttributes, final Account account,
                                                  String hostname, String[] productCodes, String clientString) throws RemoteException {

        // Uses Account.getActivationKey, which in AccountImpl prefers the selected entitlement's
        // key and falls back to the account's own.
        return activateAnonymous(machineAttributes, account.getActivationKey(), hostname, productCodes, clientString);
    }

    @Override
    public MWACanActivateResponse canActivate(final Account account, final String clientString) throws RemoteException {
        String secToken = account.getSecurityToken();
        String activationKey = account.getActivationKey();
        String localeStr = getLocaleString();

        return fServiceConnection.canActivate(
                secToken,
                activationKey,
                fRelease,
                localeStr,
                clientString);
    }

    @Override
    public MWAActivateResponse activateOther(final MWAMachineAttribute[] machineAttributes, final Account account,
                                              Account manager, String hostname, String[] productCodes, String clientString) throws RemoteException {

        // Requires a selected entitlement with a selected locking type; that one locking type
        // becomes a single-item list.
        final InstallerEntitlement selectedEntitlement = account.getSelectedEntitlement();
        String activationKey = selectedEntitlement.getActivationKey();

        final ArrayOfString lockingTypes = new ArrayOfString();
        final String selectedLockingType = selectedEntitlement.getSelectedLockingType().getString();

        lockingTypes.addItem(selectedLockingType);

        final String localeStr = getLocaleString();
        // The manager's user name is the value sent in the email slot, and the manager's token
        // goes second, after the account's.
        String optEmail = manager.getUserName();

        return fServiceConnection.activateOther(
                account.getSecurityToken(),
                manager.getSecurityToken(),
                optEmail,
                activationKey,
                lockingTypes,
                machineAttributes,
                hostname,
                fRelease,
                fOsVer,
                productCodes,
                localeStr,
                clientString
                );
    }

    @Override
    public MWAActivateResponse activateSelf(final MWAMachineAttribute[] machineAttributes, final String securityToken,
                                            final String hostName, final String[] selectedComponentIDs, final String clientString, final String activationKey,
                                            final String optEmail, final String selectedProductID) throws RemoteException {
        final String localeStr = getLocaleString();
        final ArrayOfString productIDs = new ArrayOfString();
        // The service takes a list of product ids, so the single chosen id is wrapped in a
        // one-item list.
        productIDs.addItem(selectedProductID);

        return fServiceConnection.activateSelf(
                securityToken,
                activationKey,
                optEmail,
                productIDs,
                machineAttributes,
                hostName,
                fRelease,
                fOsVer,
                selectedComponentIDs,
                localeStr,
                clientString);
    }

    @Override
    public MWACreateProfileResponse createProfileForSelf(final String secToken, final String firstName, 
            final String lastName, final String email, final String key, final String clientString)
            throws RemoteException {
        final String localeStr = getLocaleString();
		return fServiceConnection.createProfile(secToken, firstName, lastName, email, key, localeStr, clientString);
    }

    @Override
    public MWAProfileResponse createProfileForOther(final String secToken, final String firstName,
            final String lastName, final String email, final String key, final String clientString)
            throws RemoteException {
        final String localeStr = getLocaleString();
		return fServiceConnection
                .createProfileForOther(secToken, firstName, lastName, email, key, localeStr, clientString);
    }

    @Override
    public MWAGetPeopleResponse getPeople(final Account account, final String clientString) throws RemoteException {
        final String localeStr = getLocaleString();
		final String secToken = account.getSecurityToken();
        String entitlementId = account.getSelectedEntitlement().getId();
        // Entitlement ids must be decimal integers here; a non-numeric id throws
        // NumberFormatException before any request is sent.
        int entIdInt = Integer.parseInt(entitlementId);
        return fServiceConnection.getPeopleByEntitlementId(secToken, entIdInt, 1, 1, localeStr, clientString);
    }

    @Override
    public MWAGetLicenseManagementTypesResponse getLicenseManagementTypes(final String activationKey,final String securityToken,
                                                                          final String sort,final String clientStrings) throws RemoteException{

        final String lang = getLocaleString();
        // The activation key is sent as an int, so it must parse as one or NumberFormatException
        // is thrown first.
        return fServiceConnection.getLicenseManagementTypes(securityToken, Integer.parseInt(activationKey),lang,clientStrings);

    }

    @Override
    public MWAEnableHostedLicenseManagementResponse activateINUManaged(final String activationKey,final String securityToken,
                                                                       final String hostName,final String lockingType,
                                                                       final String secondLockingType, final String clientString) throws RemoteException{
        final String lang = getLocaleString();
        ArrayOfString lockingTypes = new ArrayOfString();
        lockingTypes.addItem(lockingType);
        // The primary locking type goes first, then the second, both in one list.
        lockingTypes.addItem(secondLockingType);

        return fServiceConnection.enableHostedLicenseManagement(activationKey,securityToken,hostName,lockingTypes,lang,clientString);

    }

    private static String getLocaleString() {

        // Example: a US English default locale gives en_US, the form Locale.toString produces.
        return Locale.getDefault().toString();
    }

    @Override
    public String getDefaultEndpointURL() {
        // The default endpoint comes from WSEndPoints; DefaultService may rewrite its host label
        // and scheme before use.
        return WSEndPoints.getActivationServiceEndPoint();
    }
}
