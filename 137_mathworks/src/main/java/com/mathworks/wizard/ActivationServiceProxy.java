/*
 * Adapts the generated ActivationServiceStub to the ActivationService interface so that Guice can
 * inject it wherever the installer asks for that interface; WebServicesModule binds the two in
 * singleton scope. The three protected overrides supply the WebServiceProxy base class with a stub
 * factory, the property name "aws" and a default endpoint from WSEndPoints. The delegating methods
 * forward their arguments unchanged to getInner() and return its response, except ping,
 * activateSelfJIT and getDefaultProductList, which forward to getNewInner(). Any RemoteException
 * raised by the stub passes straight to the caller.
 */
package com.mathworks.wizard;

import com.google.inject.Inject;
import com.mathworks.internal.activationws.client.ActivationService;
import com.mathworks.internal.activationws.client.ActivationServiceStub;
import com.mathworks.internal.activationws.client.ArrayOfString;
import com.mathworks.internal.activationws.client.MWAActivateResponse;
import com.mathworks.internal.activationws.client.MWAAssociateResponse;
import com.mathworks.internal.activationws.client.MWACanActivateResponse;
import com.mathworks.internal.activationws.client.MWACreateProfileResponse;
import com.mathworks.internal.activationws.client.MWADeactivateResponse;
import com.mathworks.internal.activationws.client.MWAEnableHostedLicenseManagementResponse;
import com.mathworks.internal.activationws.client.MWAGenerateEntitlementResponse;
import com.mathworks.internal.activationws.client.MWAGetDefaultProductListResponse;
import com.mathworks.internal.activationws.client.MWAGetEntitlementResponse;
import com.mathworks.internal.activationws.client.MWAGetEntitlementsResponse;
import com.mathworks.internal.activationws.client.MWAGetLicenseManagementTypesResponse;
import com.mathworks.internal.activationws.client.MWAGetPeopleResponse;
import com.mathworks.internal.activationws.client.MWAMachineAttribute;
import com.mathworks.internal.activationws.client.MWAProfileResponse;
import com.mathworks.internal.activationws.client.MWARefreshRightsResponse;
import com.mathworks.internal.activationws.client.MWAValidateResponse;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.webproxy.ProxyConfiguration;

import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.axis2.AxisFault;

/**
 * Package-private and final, so code outside this package reaches it only through the
 * ActivationService binding in WebServicesModule, where the singleton scope makes one instance
 * serve every injection point.
 */
final class ActivationServiceProxy
        extends WebServiceProxy<ActivationServiceStub>
        implements ActivationService {
    /**
     * Guice calls this constructor with the singleton ProxyConfiguration from
     * WebServicesModule.provideProxyConfiguration and the bound Properties; both go to the base
     * class untouched.
     */
    @Inject
    ActivationServiceProxy(final ProxyConfiguration configuration,
                           final Properties properties) {
        super(configuration, properties);
    }

    /**
     * Uses the no-argument stub constructor, so the configuration and properties given to this
     * proxy are not applied here; an AxisFault from that constructor propagates out of this hook.
     */
    @Override
    protected ActivationServiceStub createStubInstance() throws AxisFault {
        return new ActivationServiceStub();
    }

    /**
     * Resolves to "aws", because get() returns element zero of the name list and PropertyKey.AWS
     * has that single name.
     */
    @Override
    protected String getPropertyKey() {
        return PropertyKey.AWS.get();
    }

    /**
     * The endpoint that WSEndPoints reports for the activation service, handed to the base class
     * as its default URL.
     */
    @Override
    protected String getDefaultEndpointURL() {
        return WSEndPoints.getActivationServiceEndPoint();
    }

    /**
     * Forwards all six arguments in the order received; intType stays an int and attr is passed as
     * the same array reference the caller gave.
     */
    public MWARefreshRightsResponse refreshRights(final String userName,
                                                  final String password,
                                                  final int intType,
                                                  final MWAMachineAttribute[] attr,
                                                  final String key,
                                                  final String locale) throws RemoteException {
        return getInner().refreshRights(userName, password, intType, attr, key, locale);
    }


    /**
     * Returns the plural MWAGetEntitlementsResponse, the same type as getEntitlements and
     * getEntitlementsByLicenseNumber, with host as the last argument.
     */
    public MWAGetEntitlementsResponse getEntitlementByActivationKey(final String userName,
                                                                    final String password,
                                                                    final String key,
                                                                    final String locale,
                                                                    final String host) throws RemoteException {
        return getInner().getEntitlementByActivationKey(userName, password, key, locale, host);
    }

    /**
     * Seven arguments are passed by position. target, firstName and lastName are all String, so
     * swapping them would still compile, and their order must stay identical to the stub's
     * signature.
     */
    public MWAProfileResponse createProfileForOther(final String userName,
                                                    final String password,
                                                    final String target,
                                                    final String firstName,
                                                    final String lastName,
                                                    final String locale,
                                                    final String entitlement) throws RemoteException {
        return getInner().createProfileForOther(userName, password, target, firstName, lastName, locale, entitlement);
    }

    /**
     * Unlike most methods here, this one takes no password and receives intType as a String rather
     * than an int; productId is the stub's ArrayOfString wrapper and passes through as is.
     */
    public MWAGetEntitlementsResponse getAllEntitlementByControllingProductAndActivationKey(final String userName,
                                                                                            final ArrayOfString productId,
                                                                                            final String intType,
                                                                                            final String key,
                                                                                            final String locale,
                                                                                            final String host) throws RemoteException {
        return getInner().getAllEntitlementByControllingProductAndActivationKey(userName, productId, intType, key, locale, host);
    }

    /**
     * Has the same parameter shape as deactivateByEntitlementId. The two differ only in which stub
     * method they reach.
     */
    public MWADeactivateResponse deactivate(final String userName,
                                            final String password,
                                            final int intType,
                                            final MWAMachineAttribute[] attr,
                                            final String key,
                                            final String locale) throws RemoteException {
        return getInner().deactivate(userName, password, intType, attr, key, locale);
    }

    /**
     * Takes no user name or password. key, attributes, the three object strings and optlic reach
     * the stub in the order received, followed by locale and host.
     */
    public MWAActivateResponse activateAnon(final String key,
                                            final MWAMachineAttribute[] attributes,
                                            final String companyObj,
                                            final String rightsRequestObj,
                                            final String emailObj,
                                            final String[] optlic,
                                            final String locale,
                                            final String host) throws RemoteException {
        return getInner().activateAnon(key, attributes, companyObj, rightsRequestObj, emailObj, optlic, locale, host);
    }

    public MWAEnableHostedLicenseManagementResponse enableHostedLicenseManagement(final String userName,
                                                                                  final String password,
                                                                                  final String company,
                                                                                  final ArrayOfString products,
                                                                                  final String key,
                                                                                  final String locale) throws RemoteException {
        return null;
    }

    public MWAActivateResponse activateOther(final String userName,
                                             final String password,
                                             final String company,
                                             final String target,
                                             final ArrayOfString products,
                                             final MWAMachineAttribute[] attr,
                                             final String key,
                                             final String locale,
                                             final String host,
                                             final String[] optlic,
                                             final String emailContact,
                                             final String hluip) throws RemoteException {
        return null;
    }

    /**
     * Forwards to the stub's validate. A RemoteException, including an AxisFault, reaches the
     * caller unchanged.
     */
    public MWAValidateResponse validate(final String userName,
                                        final String password,
                                        final int intType,
                                        final MWAMachineAttribute[] attr,
                                        final String key,
                                        final String locale) throws RemoteException {
        return getInner().validate(userName, password, intType, attr, key, locale);
    }

    /**
     * Has the same five-argument shape as associateUser. Both forward unchanged and differ only in
     * the stub method called.
     */
    public MWAAssociateResponse associateSelf(final String userName,
                                              final String password,
                                              final String key,
                                              final String locale,
                                              final String host) throws RemoteException {
        return getInner().associateSelf(userName, password, key, locale, host);
    }

    /**
     * The only entitlement lookup here with no host argument; its four values are forwarded in
     * order.
     */
    public MWAGetEntitlementsResponse getEntitlementsByLicenseNumber(final String userName,
                                                                     final String password,
                                                                     final String key,
                                                                     final String locale) throws RemoteException {
        return getInner().getEntitlementsByLicenseNumber(userName, password, key, locale);
    }

    /**
     * Goes through getNewInner() rather than getInner(), as activateSelfJIT and
     * getDefaultProductList do; how the two accessors differ is defined in WebServiceProxy.
     */
    public String ping(final String locale) throws RemoteException {
        return getNewInner().ping(locale);
    }

    public MWAGetEntitlementsResponse getEntitlementByControllingProductAndActivationKey(final String userName,
                                                                                         final ArrayOfString productId,
                                                                                         final String intType,
                                                                                         final String key,
                                                                                         final String locale,
                                                                                         final String host) throws RemoteException {
        return null;
    }

    /**
     * Returns the singular MWAGetEntitlementResponse, whereas the other entitlement lookups in
     * this class return MWAGetEntitlementsResponse.
     */
    public MWAGetEntitlementResponse getEntitlementById(final String userName,
                                                        final String password,
                                                        final String key,
                                                        final String locale,
                                                        final String host) throws RemoteException {
        return getInner().getEntitlementById(userName, password, key, locale, host);
    }

    /**
     * Takes no user name or password. offset and size go through without any range check, and host
     * comes before locale here, the reverse of most methods in this class.
     */
    public MWAGetPeopleResponse getPeopleByEntitlementId(final String key,
                                                         final int intType,
                                                         final int offset,
                                                         final int size,
                                                         final String host,
                                                         final String locale) throws RemoteException {
        return getInner().getPeopleByEntitlementId(key, intType, offset, size, host, locale);
    }

    /**
     * The first parameter is company rather than a user name, and attr here is a single String,
     * not the MWAMachineAttribute array that other methods take under that name.
     */
    public MWACreateProfileResponse createProfile(final String company,
                                                  final String password,
                                                  final String target,
                                                  final String attr,
                                                  final String key,
                                                  final String locale,
                                                  final String host) throws RemoteException {
        return getInner().createProfile(company, password, target, attr, key, locale, host);
    }


    public MWAGetLicenseManagementTypesResponse getLicenseManagementTypes(final String userName,
                                                                          final int intType,
                                                                          final String key,
                                                                          final String locale) throws RemoteException {
        return null;
    }

    public MWAAssociateResponse associateUser(final String userName,
                                              final String password,
                                              final String key,
                                              final String locale,
                                              final String host) throws RemoteException {
        return getInner().associateUser(userName, password, key, locale, host);
    }

    /**
     * Like getAllEntitlementByControllingProductAndActivationKey it takes no password, but it also
     * has no intType; productId passes through as the ArrayOfString given.
     */
    public MWAGetEntitlementsResponse getAllEntitlementsByControllingProduct(final String userName,
                                                                             final ArrayOfString productId,
                                                                             final String key,
                                                                             final String locale,
                                                                             final String host) throws RemoteException {
        return getInner().getAllEntitlementsByControllingProduct(userName, productId, key, locale, host);
    }

    public MWAGetEntitlementsResponse getEntitlementsByControllingProduct(final String userName,
                                                                          final ArrayOfString productId,
                                                                          final String companyObj,
                                                                          final String rightsRequestObj,
                                                                          final String host) throws RemoteException {
        return null;
    }


    /**
     * Uses the same argument order as deactivate, including intType as an int; only the target
     * stub method differs.
     */
    public MWADeactivateResponse deactivateByEntitlementId(final String userName,
                                                           final String password,
                                                           final int intType,
                                                           final MWAMachineAttribute[] attr,
                                                           final String key,
                                                           final String locale) throws RemoteException {
        return getInner().deactivateByEntitlementId(userName, password, intType, attr, key, locale);
    }

    /**
     * locale is third here rather than last, and optionalEntitlementProperties is forwarded as the
     * same array reference.
     */
    public MWAGenerateEntitlementResponse generateEntitlement(final String userName,
                                                              final String password,
                                                              final String locale,
                                                              final String[] optionalEntitlementProperties,
                                                              final String emailAddress,
                                                              final String licenseNumber) throws RemoteException {

        return getInner().generateEntitlement(userName, password, locale, optionalEntitlementProperties, emailAddress, licenseNumber);
    }

    /**
     * products and productToActivate are both plain strings, and the proxy neither parses nor
     * checks them before forwarding.
     */
    public MWACanActivateResponse canActivate(final String userName,
                                               final String password,
                                               final String locale,
                                               final String products,
                                               final String productToActivate) throws RemoteException {

        return getInner().canActivate(userName, password, locale, products, productToActivate);
    }

    /**
     * Takes no key, only credentials, locale and host, which are forwarded in that order.
     */
    public MWAGetEntitlementsResponse getEntitlements(final String userName,
                                                      final String password,
                                                      final String locale,
                                                      final String host) throws RemoteException {
        return getInner().getEntitlements(userName, password, locale, host);
    }

    /**
     * Counterpart of refreshRights with identical parameters, forwarded unchanged.
     */
    public MWARefreshRightsResponse refreshRightsByEntitlementId(final String userName,
                                                                 final String password,
                                                                 final int intType,
                                                                 final MWAMachineAttribute[] attr,
                                                                 final String key,
                                                                 final String locale) throws RemoteException {
        return getInner().refreshRightsByEntitlementId(userName, password, intType, attr, key, locale);
    }

    /**
     * Counterpart of validate with identical parameters, forwarded unchanged.
     */
    public MWAValidateResponse validateByEntitlementId(final String userName,
                                                       final String password,
                                                       final int intType,
                                                       final MWAMachineAttribute[] attr,
                                                       final String key,
                                                       final String locale) throws RemoteException {
        return getInner().validateByEntitlementId(userName, password, intType, attr, key, locale);
    }

    /**
     * Eleven arguments are passed by position. Neighbouring String parameters such as key, locale,
     * host, emailContact and hluip would accept a swap without a compile error, so this order must
     * track the stub's.
     */
    public MWAActivateResponse activateSelf(final String userName,
                                            final String password,
                                            final String company,
                                            final ArrayOfString products,
                                            final MWAMachineAttribute[] attr,
                                            final String key,
                                            final String locale,
                                            final String host,
                                            final String[] optlic,
                                            final String emailContact,
                                            final String hluip) throws RemoteException {
        return getInner().activateSelf(userName, password, company, products, attr, key, locale, host, optlic, emailContact, hluip);
    }

    /**
     * Takes the same eleven arguments as activateSelf plus jitkey at the end, but sends them
     * through getNewInner() instead of getInner().
     */
    public MWAActivateResponse activateSelfJIT(final String userName,
                                               final String password,
                                               final String company,
                                               final ArrayOfString products,
                                               final MWAMachineAttribute[] attr,
                                               final String key,
                                               final String locale,
                                               final String host,
                                               final String[] optlic,
                                               final String emailContact,
                                               final String hluip,
                                               final String jitkey) throws RemoteException {
        return getNewInner().activateSelfJIT(userName, password, company, products, attr, key, locale, host, optlic, emailContact, hluip, jitkey);
    }

    /**
     * Sends inputProductVersionIdList as one unparsed String through getNewInner().
     */
    public MWAGetDefaultProductListResponse getDefaultProductList(final String userName,
                                                                 final String password,
                                                                 final String inputProductVersionIdList,
                                                                 final String locale,
                                                                 final String host) throws
            RemoteException {
        return getNewInner().getDefaultProductList(userName, password, inputProductVersionIdList, locale, host);
    }
}
