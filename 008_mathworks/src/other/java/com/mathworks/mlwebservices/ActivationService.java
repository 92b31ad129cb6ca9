/*
 * Declares the remote activation operations: fetching entitlements, creating profiles, activating
 * a machine for oneself, for another person or without sign-in, checking activation eligibility,
 * listing people, and hosted license management. Every call may throw RemoteException, and
 * DefaultActivationService adds release, OS version and locale to each request itself. Service
 * supplies the connection lifecycle these calls depend on.
 */
package com.mathworks.mlwebservices;

import com.mathworks.internal.activationws.client.MWAActivateResponse;
import com.mathworks.internal.activationws.client.MWACanActivateResponse;
import com.mathworks.internal.activationws.client.MWACreateProfileResponse;
import com.mathworks.internal.activationws.client.MWAEnableHostedLicenseManagementResponse;
import com.mathworks.internal.activationws.client.MWAGetEntitlementsResponse;
import com.mathworks.internal.activationws.client.MWAGetLicenseManagementTypesResponse;
import com.mathworks.internal.activationws.client.MWAGetPeopleResponse;
import com.mathworks.internal.activationws.client.MWAMachineAttribute;
import com.mathworks.internal.activationws.client.MWAProfileResponse;

import java.rmi.RemoteException;

public interface ActivationService extends Service {
    /**
     * Queries all entitlements the token can see, filtered by the controlling products the
     * implementation was built with.
     */
    MWAGetEntitlementsResponse getEntitlements(String securityToken, String clientString) throws RemoteException;

    MWAGetEntitlementsResponse 
    getEntitlementByActivationKey(final String securityToken,
            final String activationKey, final String clientString) throws RemoteException;
    
     MWACreateProfileResponse createProfileForSelf(final String securityToken, String firstName, String lastName,
                                                   String emailAddress, String password, String clientString)
             throws RemoteException;

     MWAProfileResponse createProfileForOther(final String securityToken, String firstName, String lastName,
                                              String emailAddress, String password, String clientString)
             throws RemoteException;

     /**
      * securityToken identifies the signed-in user; selectedProductID is a single id that
      * DefaultActivationService wraps in a one-item list.
      */
     MWAActivateResponse activateSelf(MWAMachineAttribute[] machineAttributes, String securityToken,
                                      String hostName, String[] productCodes, String clientString, String activationKey,
                                      String emailAddress, String selectedProductID) throws RemoteException;

     /**
      * account supplies the activating user's token and selected entitlement, while other supplies
      * a second token and the user name sent in the email slot.
      */
     MWAActivateResponse activateOther(MWAMachineAttribute[] machineAttributes,
                                       Account account, Account other, String hostname,
                                       String[] productIds, String clientString) throws RemoteException;

     MWAActivateResponse activateAnonymous(MWAMachineAttribute[] machineAttributes, final String activationKey,
                                           final String hostName, final String[] selectedComponentIDs, final String clientString) throws RemoteException;

     /**
      * Overload that reads the activation key from the account and delegates to the key-based
      * form.
      */
     MWAActivateResponse activateAnonymous(MWAMachineAttribute[] machineAttributes, Account account,
                                           String hostName, String[] productCodes, String clientString) throws RemoteException;

     MWACanActivateResponse canActivate(Account account, String clientString) throws RemoteException;

     MWAGetPeopleResponse getPeople(Account account, String clientString) throws RemoteException;

     /**
      * DefaultActivationService parses activationKey as a decimal integer before sending, so it
      * must be one.
      */
     MWAGetLicenseManagementTypesResponse getLicenseManagementTypes(String activationKey, String securityToken,
                                                                    String sort,String clientString)throws RemoteException;

     /**
      * licenseType and secondLicenseType are sent together as a two-item list, in this order.
      */
     MWAEnableHostedLicenseManagementResponse activateINUManaged(String activationKey, String securityToken,
                                                                 String hostName, String licenseType, String secondLicenseType,String clientString)throws RemoteException;
}
