/*
 * Supplies the default ServiceThreadFactory. Each method constructs the package's thread class for
 * that operation and passes every argument through in the same order. No method checks its
 * arguments, caches objects or shares state, so each call builds a new thread object. The
 * constructors shown here only store arguments, or read the proxy tester, so no service is
 * contacted when a thread is created.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.LoginService;
import com.mathworks.mlwebservices.Service;
import com.mathworks.mlwebservices.ValidationService;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAGetPeopleResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

import java.util.Collection;

public class ServiceThreadFactoryImpl implements ServiceThreadFactory {

    public ServiceThread<String> createActivateAnonymousThread(ServiceThreadView view,
            ActivationService service, Account account, MWAMachineAttribute[] machineAttributes) {
        // A new object is returned on every call, so two activations never share a thread or its
        // result.
        return new ActivateAnonymousThread(view, service, account, machineAttributes);
    }

    public ServiceThread<String> createActivateOtherThread(ServiceThreadView view,
            ActivationService service, Account account, Account identity, MWAMachineAttribute[] machineAttributes) {
        return new ActivateOtherThread(view, service, account, identity, machineAttributes);
    }

    public ServiceThread<String> createActivateSelfThread(ServiceThreadView view,
            ActivationService service, Account account, MWAMachineAttribute[] machineAttributes) {
        return new ActivateSelfThread(view, service, account, machineAttributes);
    }

    /**
     * The declared return type ServiceThread<Object> is narrower than the interface's raw
     * ServiceThread, which Java permits for an overriding method.
     */
    public ServiceThread<Object> createBindingThread(ServiceThreadView view, Service[] services,
            Service[] localBindings, boolean online) {
        return new BindingThread(view, services, localBindings, online);
    }

    public ServiceThread<Object> createCanActivateThread(ServiceThreadView view,
            ActivationService service, Account account) {
        return new CanActivateThread(view, service, account);
    }

    public ServiceThread<String> createCreateProfileForOtherThread(ServiceThreadView view,
            ActivationService service, String firstName, String lastName, String username,
            String password, String machineId) {
        return new CreateProfileForOtherThread(view, service, firstName, lastName, username, password, machineId);
    }

    public ServiceThread<String> createCreateProfileForSelfThread(ServiceThreadView view,
            ActivationService service, String firstName, String lastName, String username,
            String password) {
        return new CreateProfileForSelfThread(view, service, firstName, lastName, username, password);
    }

    public ServiceThread<Integer> createDeactivateByEntitlementIdThread(ServiceThreadView view,
            ValidationService service, String token, int entitlementId,
            MWAMachineAttribute[] machineAttributes, String user) {
        // Among the validation-service operations, only the two deactivate threads receive a
        // token; the refresh and validate threads take none.
        return new DeactivateByEntitlementIdThread(view, service, token, entitlementId, machineAttributes,
                user);
    }

    public ServiceThread<Integer> createDeactivateThread(ServiceThreadView view,
            ValidationService service, String token, int licenseNumber,
            MWAMachineAttribute[] machineAttributes, String user) {
        return new DeactivateThread(view, service, token, licenseNumber, machineAttributes, user);
    }

    /**
     * The fourth argument is named clientString here, though the interface calls it machineId. The
     * value is passed through as given.
     */
    public ServiceThread<MWAEntitlement> createEntitlementByActivationKeyThread(ServiceThreadView view,
            ActivationService activationService, String activationKey, String clientString) {
        return new EntitlementByActivationKeyThread(view, activationService, activationKey, clientString);
    }

    public ServiceThread<MWAEntitlement[]> createEntitlementListRetrievalThread(ServiceThreadView view,
            ActivationService service, String token) {
        return new EntitlementListRetrievalThread(view, service, token);
    }

    public ServiceThread<String> createLoginThread(ServiceThreadView view, LoginService loginService,
            String username, String password) {
        // The LoginThread constructor only stores the arguments. The connection is checked, and
        // the login made, only when run executes.
        return new LoginThread(view, loginService, username, password);
    }

    public ServiceThread<Object> createProxyTestThread(ServiceThreadView view) {
        // ProxyTestThread reads the view's ProxyTester in its constructor, so the view must be
        // able to supply one when this is called.
        return new ProxyTestThread(view);
    }

    public ServiceThread<String> createRefreshByEntitlementIdThread(ServiceThreadView view,
            ValidationService service, int entitlementId, MWAMachineAttribute[] machineAttributes,
            String user) {
        // entitlementId and licenseNumber are both plain int values, so it is the factory method
        // chosen, not the value, that decides which server operation runs.
        return new RefreshByEntitlementIdThread(view, service, entitlementId, machineAttributes, user);
    }

    public ServiceThread<String> createRefreshThread(ServiceThreadView view,
            ValidationService service, int licenseNumber, MWAMachineAttribute[] machineAttributes,
            String user) {
        // A caller that passes an entitlement id here would have it sent to refresh as a license
        // number.
        return new RefreshThread(view, service, licenseNumber, machineAttributes, user);
    }

    public ServiceThread<Integer> createValidateByEntitlementIdThread(ServiceThreadView view,
            ValidationService validationService, int entitlementId, MWAMachineAttribute[] machineAttributes,
            String user) {
        return new ValidateByEntitlementIdThread(view, validationService, entitlementId, machineAttributes, user);
    }

    /**
     * The parameter named entitlementId becomes ValidateThread's licenseNumber, so it is sent to
     * the license-number validate call.
     */
    public ServiceThread<Integer> createValidateThread(ServiceThreadView view,
            ValidationService validationService, int entitlementId, MWAMachineAttribute[] machineAttributes,
            String user) {
        return new ValidateThread(view, validationService, entitlementId, machineAttributes, user);
    }

    public ServiceThread<Collection<String>> createGetRequiredPropertiesThread(ServiceThreadView view,
            ActivationService activationService, Account account, String entitlementId,
            String activationTypeId)
    {
        // These ids are strings, unlike the int ids of the validation-service threads, and
        // getRequiredProperties receives them unchanged.
        return new GetRequiredPropertiesThread(view, activationService, account, entitlementId, activationTypeId);
    }

    public ServiceThread<MWAGetPeopleResponse> createGetLicensedEndUserThread(ServiceThreadView view,
            ActivationService activationService, Account account)
    {
        return new GetLicensedEndUserThread(view, activationService, account);
    }
}
