/*
 * Declares one creation method for each licensing web-service operation. Each method takes the
 * ServiceThreadView that receives progress, logging and errors, plus the service object and the
 * arguments for that call. It returns a ServiceThread whose type argument is the type that
 * getResult yields. Callers work only through this interface, so ServiceThreadFactoryImpl or a
 * substitute decides which thread class carries out each operation.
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

public interface ServiceThreadFactory {
    ServiceThread<String> createActivateAnonymousThread(ServiceThreadView view,
            ActivationService service, Account account, MWAMachineAttribute[] machineAttributes);

    ServiceThread<String> createActivateOtherThread(ServiceThreadView view,
            ActivationService service, Account account, Account identity, MWAMachineAttribute[] machineAttributes);

    ServiceThread<String> createActivateSelfThread(ServiceThreadView view,
            ActivationService service, Account account, MWAMachineAttribute[] machineAttributes);

    /**
     * Returns a raw ServiceThread, as createCanActivateThread and createProxyTestThread also do.
     * ServiceThreadFactoryImpl narrows these to ServiceThread<Object>.
     */
    ServiceThread createBindingThread(ServiceThreadView view, Service[] services,
            Service[] localBindings, boolean online);

    ServiceThread createCanActivateThread(ServiceThreadView view, ActivationService service,
            Account account);

    ServiceThread<String> createCreateProfileForOtherThread(ServiceThreadView view,
            ActivationService service, String firstName, String lastName, String username,
            String password, String machineId);

    ServiceThread<String> createCreateProfileForSelfThread(ServiceThreadView view,
            ActivationService service, String firstName, String lastName, String username,
            String password);

    /**
     * The deactivate and validate threads give Integer results, while the refresh threads give
     * String. The two deactivate variants differ only in taking an entitlement id or a license
     * number, and both of them take a token.
     */
    ServiceThread<Integer> createDeactivateByEntitlementIdThread(ServiceThreadView view,
            ValidationService service, String token, int entitlementId,
            MWAMachineAttribute[] machineAttributes, String user);

    ServiceThread<Integer> createDeactivateThread(ServiceThreadView view,
            ValidationService service, String token, int licenseNumber,
            MWAMachineAttribute[] machineAttributes, String user);

    /**
     * ServiceThreadFactoryImpl names this last argument clientString and passes it through in the
     * same position.
     */
    ServiceThread<MWAEntitlement> createEntitlementByActivationKeyThread(ServiceThreadView view,
            ActivationService activationService, String activationKey, String machineId);

    ServiceThread<MWAEntitlement[]> createEntitlementListRetrievalThread(ServiceThreadView view,
            ActivationService service, String token);

    /**
     * With ServiceThreadFactoryImpl the result is the login token. It is null when the server
     * reports an error-level message or the thread is cancelled.
     */
    ServiceThread<String> createLoginThread(ServiceThreadView view, LoginService logMeInService,
            String username, String password);

    ServiceThread createProxyTestThread(ServiceThreadView view);

    ServiceThread<String> createRefreshByEntitlementIdThread(ServiceThreadView view,
            ValidationService service, int entitlementId, MWAMachineAttribute[] machineAttributes,
            String user);

    ServiceThread<String> createRefreshThread(ServiceThreadView view,
            ValidationService service, int licenseNumber, MWAMachineAttribute[] machineAttributes,
            String user);

    ServiceThread<Integer> createValidateByEntitlementIdThread(ServiceThreadView view,
            ValidationService validationService, int id, MWAMachineAttribute[] machineAttributes,
            String user);

    ServiceThread<Integer> createValidateThread(ServiceThreadView view,
            ValidationService validationService, int licenseNumber,
            MWAMachineAttribute[] machineAttributes, String user);

    /**
     * With ServiceThreadFactoryImpl the result is a set of property names. The set is empty when
     * the response carries none or the thread is interrupted.
     */
    ServiceThread<Collection<String>> createGetRequiredPropertiesThread(ServiceThreadView view,
            ActivationService activationService, Account account, String entitlementId,
            String activationTypeId);

    ServiceThread<MWAGetPeopleResponse> createGetLicensedEndUserThread(ServiceThreadView view,
            ActivationService activationService, Account account);
}
