package com.mathworks.mlwebservices.mwaws;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContextFactory;

/**
 * Stand-in for the vendor's activation web-service client (an activation and licence service: not
 * rebuilt, no registry serves it). It sends nothing: it answers the reachability check and refuses
 * every request (result 1, one error message: no entitlement), so no licence, token or
 * entitlement ever comes back. Called members only.
 */
public class ActivationServiceStub extends Stub implements ActivationService {

    /** The result code of every refusal. */
    public static final int REFUSED = 1;

    public ActivationServiceStub(String endpoint) throws AxisFault {
        // an empty client configuration: no transports or modules are loaded, nothing is sent
        _serviceClient = new ServiceClient(ConfigurationContextFactory.createEmptyConfigurationContext(), null);
        _serviceClient.getOptions().setTo(new EndpointReference(endpoint));
    }

    public void ping(String clientInformation) {
    }

    private static <R extends MWAResponse> R refuse(R response) {
        MWMessage message = new MWMessage();
        message.setCode(REFUSED);
        message.setSeverity(0);
        message.setDescription("No entitlement: the activation service refuses this request.");
        ArrayOfMWMessage messages = new ArrayOfMWMessage();
        messages.setMessage(new MWMessage[]{message});
        response.setResult(REFUSED);
        response.setMessages(messages);
        return response;
    }

    public MWAGetEntitlementsResponse getEntitlementsByControllingProduct(String securityToken,
            ArrayOfString controllingProducts, String release, String locale, String clientInformation) {
        return refuse(new MWAGetEntitlementsResponse());
    }

    public MWAGetEntitlementsResponse getEntitlementByControllingProductAndActivationKey(String securityToken,
            ArrayOfString controllingProducts, String activationKey, String release, String locale,
            String clientInformation) {
        return refuse(new MWAGetEntitlementsResponse());
    }

    public MWAActivateResponse activateAnon(String activationKey, MWAMachineAttribute[] machineAttributes,
            String emailAddress, String release, String osVersion, String[] platformFeatures, String locale,
            String clientInformation) {
        return refuse(new MWAActivateResponse());
    }

    public MWACanActivateResponse canActivate(String securityToken, String activationKey, String release,
            String locale, String clientInformation) {
        return refuse(new MWACanActivateResponse());
    }

    public MWAActivateResponse activateOther(String adminToken, String userToken, String userName,
            String activationKey, int activationTypeId, MWAMachineAttribute[] machineAttributes, String emailAddress,
            String release, String osVersion, String[] platformFeatures, String locale, String clientInformation) {
        return refuse(new MWAActivateResponse());
    }

    public MWAActivateResponse activateSelf(String hostId, String userName, String activationKey,
            int activationTypeId, MWAMachineAttribute[] machineAttributes, String productKey, String release,
            String osVersion, String[] platformFeatures, String locale, String clientInformation) {
        return refuse(new MWAActivateResponse());
    }

    public MWAProfileResponse createProfile(String firstName, String lastName, String emailAddress,
            String password, String locale, String clientInformation) {
        return refuse(new MWAProfileResponse());
    }

    public MWAProfileResponse createProfileForOther(String securityToken, String firstName, String lastName,
            String emailAddress, String password, String locale, String clientInformation) {
        return refuse(new MWAProfileResponse());
    }

    public MWAActivationPropertiesResponse getRequiredActivationProperties(String productKey, int activationType,
            String platformVersion, String locale, String clientInformation) {
        return refuse(new MWAActivationPropertiesResponse());
    }

    public MWAGetPeopleResponse getPeopleByEntitlementId(String securityToken, int entitlementId,
            int peopleIndex, int countThreshold, String locale, String clientInformation) {
        return refuse(new MWAGetPeopleResponse());
    }

    public MWAValidateResponse validate(String securityToken, String release, int licenseRequestType,
            MWAMachineAttribute[] machineAttributes, String locale, String clientInformation) {
        return refuse(new MWAValidateResponse());
    }

    public MWAValidateResponse validateByEntitlementId(String securityToken, String release,
            int licenseRequestType, MWAMachineAttribute[] machineAttributes, String locale, String clientInformation) {
        return refuse(new MWAValidateResponse());
    }

    public MWARefreshRightsResponse refreshRights(String securityToken, String release, int licenseRequestType,
            MWAMachineAttribute[] machineAttributes, String locale, String clientInformation) {
        return refuse(new MWARefreshRightsResponse());
    }

    public MWARefreshRightsResponse refreshRightsByEntitlementId(String securityToken, String release,
            int licenseRequestType, MWAMachineAttribute[] machineAttributes, String locale, String clientInformation) {
        return refuse(new MWARefreshRightsResponse());
    }

    public MWADeactivateResponse deactivate(String securityToken, String release, int licenseRequestType,
            MWAMachineAttribute[] machineAttributes, String locale, String clientInformation) {
        return refuse(new MWADeactivateResponse());
    }

    public MWADeactivateResponse deactivateByEntitlementId(String securityToken, String release,
            int licenseRequestType, MWAMachineAttribute[] machineAttributes, String locale, String clientInformation) {
        return refuse(new MWADeactivateResponse());
    }
}
