package com.mathworks.mlwebservices.mwaws;

import java.rmi.RemoteException;

/**
 * Stand-in for the port type of the vendor's activation web-service client (an activation and
 * licence service: not rebuilt, no registry serves it). Called members only.
 */
public interface ActivationService {

    MWAGetEntitlementsResponse getEntitlementsByControllingProduct(String securityToken, ArrayOfString controllingProducts,
            String release, String locale, String clientInformation) throws RemoteException;

    MWAGetEntitlementsResponse getEntitlementByControllingProductAndActivationKey(String securityToken,
            ArrayOfString controllingProducts, String activationKey, String release, String locale,
            String clientInformation) throws RemoteException;

    MWAActivateResponse activateAnon(String activationKey, MWAMachineAttribute[] machineAttributes, String emailAddress,
            String release, String osVersion, String[] platformFeatures, String locale, String clientInformation)
            throws RemoteException;

    MWACanActivateResponse canActivate(String securityToken, String activationKey, String release, String locale,
            String clientInformation) throws RemoteException;

    MWAActivateResponse activateOther(String adminToken, String userToken, String userName, String activationKey,
            int activationTypeId, MWAMachineAttribute[] machineAttributes, String emailAddress, String release,
            String osVersion, String[] platformFeatures, String locale, String clientInformation) throws RemoteException;

    MWAActivateResponse activateSelf(String hostId, String userName, String activationKey, int activationTypeId,
            MWAMachineAttribute[] machineAttributes, String productKey, String release, String osVersion,
            String[] platformFeatures, String locale, String clientInformation) throws RemoteException;

    MWAProfileResponse createProfile(String firstName, String lastName, String emailAddress, String password,
            String locale, String clientInformation) throws RemoteException;

    MWAProfileResponse createProfileForOther(String securityToken, String firstName, String lastName,
            String emailAddress, String password, String locale, String clientInformation) throws RemoteException;

    MWAActivationPropertiesResponse getRequiredActivationProperties(String productKey, int activationType,
            String platformVersion, String locale, String clientInformation) throws RemoteException;

    MWAGetPeopleResponse getPeopleByEntitlementId(String securityToken, int entitlementId, int peopleIndex,
            int countThreshold, String locale, String clientInformation) throws RemoteException;
}
