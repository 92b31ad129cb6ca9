package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.ActivationServiceStub;
import com.mathworks.mlwebservices.mwaws.ArrayOfString;
import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAActivationPropertiesResponse;
import com.mathworks.mlwebservices.mwaws.MWACanActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAGetEntitlementsResponse;
import com.mathworks.mlwebservices.mwaws.MWAGetPeopleResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWAProfileResponse;
import com.mathworks.net.transport.MWTransportClientProperties;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Properties;

/**
 * Default implementation of <code>ActivationService.</code>
 */
public class DefaultActivationService extends DefaultService implements ActivationService {

    /**
     * The release string is sent with every remote call.
     */
    private final String fRelease;
    private final String fOsVer;
    /**
     * Null until a BindingThread has pinged successfully. Every service method below dereferences
     * it, so calling one before binding succeeds throws NullPointerException.
     */
    private com.mathworks.mlwebservices.mwaws.ActivationService fServiceConnection;
    private ArrayOfString controllingProducts;

    public DefaultActivationService(String aRelease, String anOsVer) {
        fOsVer = anOsVer;
        fRelease = aRelease;
        // The default controlling products are "ML" and "DW". Entitlement queries are filtered to
        // these.
        controllingProducts = new ArrayOfString();
        controllingProducts.addItem("ML");
        controllingProducts.addItem("DW");
    }

    public DefaultActivationService(String aRelease, String anOsVer, Properties properties) {
        this(aRelease, anOsVer);
        // Only the presence of the "polyspace" key matters, not its value. It replaces the default
        // list entirely. The properties argument must not be null.
        if (properties.containsKey("polyspace")) {
            controllingProducts = new ArrayOfString();
            controllingProducts.addItem("PF");
            controllingProducts.addItem("PB");
            controllingProducts.addItem("PC");
            controllingProducts.addItem("PA");
        }

    }

    public boolean isConnected() {
        return (fServiceConnection != null);
    }

    public void disconnect() {           
        fServiceConnection = null;
    }

    private static String getLocaleString() {
        // Locale.toString form, for example "en_US" or "de".
        return Locale.getDefault().toString();
    }

    private final class BindingThread extends WSSwingWorker {

        private final String clientString;
        private final MWTransportClientProperties props;

        BindingThread(String aClientString, MWTransportClientProperties props) {
            clientString = aClientString;
            this.props = props;
        }

        /**
         * The stub is published only after ping succeeds. Any Throwable leaves the connection
         * null, so isConnected reports false instead of the call failing later.
         */
        public void run() {
            ActivationServiceStub stub = null;
            try {
                final String endpoint = getEndpointURL();
                stub = new ActivationServiceStub(endpoint);
                configureOptions(stub, props);
                stub.ping(clientString);

            } catch (Throwable e) {
                stub = null;
            }
            // A cancelled worker never overwrites the connection, so a stale bind cannot replace a
            // newer one.
            if (!isCancelled()) {
                fServiceConnection = stub;
            }
        }
    }

    public WSSwingWorker getBindingThread(String aClientString, MWTransportClientProperties properties) {
        return new BindingThread(aClientString, properties);
    }

    /**
     * @param aSecurityToken
     * @param aTrackingString
     * @return the MWAGetEntitlementsResponse object from the web service call.
     * @throws RemoteException
     */
    public MWAGetEntitlementsResponse getEntitlements(final String aSecurityToken, final String aTrackingString) throws RemoteException {
        String locale = getLocaleString();
        // Entitlements are filtered to the controlling products chosen in the constructor.
        return fServiceConnection.getEntitlementsByControllingProduct(aSecurityToken, controllingProducts, fRelease, locale, aTrackingString);
    }

    /**
     * Returns the entitlement data associated with the passed activation key.
     *
     * @param aSecurityToken the security token string for the user
     * @param anActivationKey    the activation key associated with the software product
     * @return an MWAGetEntitlementsResponse compatible object that represents the list of user entitlements from the server
     * @throws RemoteException
     */
    public MWAGetEntitlementsResponse getEntitlementByActivationKey(String aSecurityToken, String anActivationKey, String aTrackingString) throws RemoteException {
        String locale = getLocaleString();
        return fServiceConnection.getEntitlementByControllingProductAndActivationKey(aSecurityToken, controllingProducts, anActivationKey, fRelease, locale, aTrackingString);
    }

    public MWAActivateResponse activateAnonymous(MWAMachineAttribute[] aMachineAttributes,
                                                 String anActivationKey,
                                                 String anEmailAddress,
                                                 String[] aPlatformFeatureInformation, String aClientInformation) throws RemoteException {
        String locale = getLocaleString();
        return fServiceConnection.activateAnon(anActivationKey, aMachineAttributes, anEmailAddress, fRelease, fOsVer, aPlatformFeatureInformation, locale, aClientInformation);
    }

    /**
     * This method will perform the actual product activation, using the activation key from the account and machine
     * information passed as a parameter.
     *
     * @param aMachineAttributes an array of machine attributes from the activation object that describe the properties
     *                           of the target machine.
     * @param anAccount          the account object providing the activation key
     * @param anAnonEmailAddress an email address to use for the activation
     * @param aPlatformFeatureInformation
     * @return an MWAActivateResponse compatible object that represents the result of the activation
     * @throws RemoteException
     */
    public MWAActivateResponse activateAnonymous(MWAMachineAttribute[] aMachineAttributes,
                                                 Account anAccount,
                                                 String anAnonEmailAddress,
                                                 String[] aPlatformFeatureInformation,
                                                 String aClientInformation) throws RemoteException {
        // This passes Account.getActivationKey, which is mask-formatted, falls back to the
        // account-level key, and is "" when no key is set.
        return activateAnonymous(aMachineAttributes, anAccount.getActivationKey(), anAnonEmailAddress, aPlatformFeatureInformation, aClientInformation);
    }

    /**
     * This method can be used to determine whether you need to login to proceed with this security session.
     *
     * @param anAccount an MWAAccount representing the account in the system
     * @return an MWACanActivateResponse compatible object that represents the results of the validation of your security
     *         token when you call the canActivate method.
     * @throws RemoteException
     */
    public MWACanActivateResponse canActivate(final Account anAccount, final String aClientInformation) throws RemoteException {
        final String securityToken = anAccount.getSecurityToken();
        // The key is mask-formatted and may be "" if neither the selected entitlement nor the
        // account holds one.
        final String activationKey = anAccount.getActivationKey();
        String locale = getLocaleString();
        return fServiceConnection.canActivate(securityToken, activationKey, fRelease, locale, aClientInformation);
    }

    public MWAActivateResponse activateOther(final MWAMachineAttribute[] aMachineAttributes,
                                             final Account anAdminAccount,
                                             final Account aUserAccount,
                                             final String anAnonEmailAddress,
                                             final String[] aPlatformFeatureVersionArray,
                                             final String aClientInformation) throws RemoteException {
        // The key and activation type come from the admin account's selected entitlement, not the
        // user's. A selected entitlement must be set, or this throws NullPointerException.
        MWAEntitlement selectedEntitlement  = anAdminAccount.getSelectedEntitlement();
        String activationKey                = selectedEntitlement.getActivationKey();
        // The activation type id must be a decimal integer string, or NumberFormatException is
        // thrown before any remote call.
        int activationTypeId                = Integer.parseInt(selectedEntitlement.getActivationTypeId());
        String locale = getLocaleString();
        String userName = aUserAccount.getUserName();
        String adminName = anAdminAccount.getSecurityToken();
        String userNameSecurityToken = aUserAccount.getSecurityToken();
        return fServiceConnection.activateOther(adminName, userNameSecurityToken, userName, activationKey, activationTypeId, aMachineAttributes, anAnonEmailAddress, fRelease, fOsVer, aPlatformFeatureVersionArray, locale, aClientInformation);
    }

    public MWAActivateResponse activateSelf(MWAMachineAttribute[] aMachineAttributes,
                                            String aHostId,
                                            Account anAccount,
                                            String aProductKey,
                                            String[] aPlatformFeatureInformation,
                                            String aClientInformation) throws RemoteException {

        final MWAEntitlement anEntitlement = anAccount.getSelectedEntitlement();
        // This key is taken straight from the entitlement, unlike Account.getActivationKey: no
        // mask formatting and no fallback to the account-level key.
        final String activationKey = anEntitlement.getActivationKey();
        // The activation type id must parse as an int. The account must have a selected
        // entitlement.
        final int activationtypeId = Integer.parseInt(anEntitlement.getActivationTypeId());
        final String locale = getLocaleString();

        return fServiceConnection.activateSelf(aHostId,
                                               anAccount.getUserName(),
                                               activationKey,
                                               activationtypeId,
                                               aMachineAttributes,
                                               aProductKey,
                                               fRelease,
                                               fOsVer,
                                               aPlatformFeatureInformation,
                                               locale, aClientInformation);

    }

    /**
     * This method uses the client information string, the locale and the user information defined in the
     * activation string fields to create a user profile that can be subsequently populated. If successful,
     * the response object will contain profile information that has been verified for validity.
     *
     * @param aFirstName     the user's first name to use for the profile
     * @param aLastName      the user's last name to use for the profile
     * @param anEmailAddress the user's email address to use for the profile
     * @param aPassword      the password to use for the profile
     * @param aTrackInfo     the client information string
     * @return an MWAProfileResponse compatible object that represents the result of back end profile creation
     * @throws RemoteException
     */
    public MWAProfileResponse createProfileForSelf(String aFirstName,
                                                   String aLastName,
                                                   String anEmailAddress,
                                                   String aPassword,
                                                   String aTrackInfo) throws RemoteException {
        String locale = getLocaleString();
        return fServiceConnection.createProfile(aFirstName, aLastName, anEmailAddress, aPassword, locale, aTrackInfo);
    }

    public MWAProfileResponse createProfileForOther(String aTrackInfo1,
                                                    String aFirstName,
                                                    String aLastName,
                                                    String anEmailAddress,
                                                    String aPassword,
                                                    String aTrackInfo) throws RemoteException {
        String locale = getLocaleString();
        return fServiceConnection.createProfileForOther(aTrackInfo1, aFirstName, aLastName, anEmailAddress, aPassword, locale, aTrackInfo);
    }

    /**
     * This method will return the list of any properties that are required for the activation key used to connect
     * to the back end.
     *
     * @param aProductKey      the activation key used to get the property list for an activation
     * @param aResponse        the activation type of the product
     * @param aPlatformVersion the platform version to use in determining the client version of the application
     * @return an MWAActivationPropertiesResponse compatible object that contains properties collected from the
     *         activation and responses collected.
     * @throws RemoteException
     */
    public MWAActivationPropertiesResponse getRequiredProperties(String aProductKey,
                                                                 String aResponse,
                                                                 String aPlatformVersion,
                                                                 final String aClientInformation) throws RemoteException {
        String locale = getLocaleString();
        // aResponse carries the activation type as a number string. Non-numeric input throws
        // NumberFormatException.
        int activationType = Integer.parseInt(aResponse);
        return fServiceConnection.getRequiredActivationProperties(aProductKey, activationType, aPlatformVersion, locale, aClientInformation);
    }

    public MWAGetPeopleResponse getPeople(Account anAccount, String aClientInformation) throws RemoteException {
        String locale = getLocaleString();
        String securityToken = anAccount.getSecurityToken();
        MWAEntitlement selectedEntitlement = anAccount.getSelectedEntitlement();
        // Requires a selected entitlement whose id is a decimal integer string.
        String parmEntitlementId = selectedEntitlement.getId();
        int entitlementId = Integer.parseInt(parmEntitlementId);
        // Both values are fixed for every request.
        int peopleIndex = 1;
        int instCountThreshold = 1;
        return fServiceConnection.getPeopleByEntitlementId(securityToken, entitlementId, peopleIndex, instCountThreshold, locale, aClientInformation);
    }

    @Override
    public String getDefaultEndpointKey() {
        // This is the key into the endpoint resource bundle, the same one DefaultValidationService
        // uses, so both resolve the same default URL.
        return "mwaws";
    }
}
