package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAActivationPropertiesResponse;
import com.mathworks.mlwebservices.mwaws.MWACanActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAGetEntitlementsResponse;
import com.mathworks.mlwebservices.mwaws.MWAGetPeopleResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWAProfileResponse;

import java.rmi.RemoteException;

/**
 * A Service for implementors to use to provide the types of web service interactions needed.
 * <p>
 * This interface specifies the functionality required by implementors
 * to provide activation service methods.
 *
 * @see DefaultService
 */
public interface ActivationService extends Service {

    /**
     * Using the passed-in security token (which represents the user's authentication information) and locale information,
     * returns a list of the user's entitlements.
     *
     * @param aSecurityToken the security token string for the user
     * @param aCorrelationString the client information
     * @return an MWAGetEntitlementsResponse compatible object containing list of products and info the user is
     *         entitled to.
     * @throws RemoteException
     */
    MWAGetEntitlementsResponse getEntitlements(String aSecurityToken, String aCorrelationString) throws RemoteException;

    /**
     * Uses the client information string, locale information and security token parameters
     * to return the entitlement list linked to the activation key.
     *
     * @param aSecurityToken     the security token string for the user
     * @param anActivationKey    the activation key to query
     * @param aCorrelationString the client information
     * @return an MWAGetEntitlementsResponse compatible object containing list of products and info the user is
     *         entitled to.
     * @throws RemoteException
     */
    MWAGetEntitlementsResponse getEntitlementByActivationKey(String aSecurityToken,
                                                             String anActivationKey,
                                                             String aCorrelationString) throws RemoteException;

    /**
     * Create a profile (login info) for the user activating a product
     *
     * @param aFirstName           the user's first name
     * @param aLastName            the user's last name
     * @param anEmailAddress       the user's email address
     * @param aPassword            the user's password
     * @param aSourceURL           the source URL information from the client request.
     * @return an MWAProfileResponse compatible object that contains the relevant profile information.
     * @throws RemoteException
     */
    MWAProfileResponse createProfileForSelf(String aFirstName,
                                            String aLastName,
                                            String anEmailAddress,
                                            String aPassword,
                                            String aSourceURL) throws RemoteException;

    /**
     * Creates a profile for someone not actually logging in. For instance an admin who is activating someone.
     *
     * @param aSecurityToken
     * @param aFirstName
     * @param aLastName
     * @param anEmailAddress
     * @param aPassword
     * @return an MWAProfileResponse compatible object that contains the relevant profile information.
     * @throws RemoteException
     */
    MWAProfileResponse createProfileForOther(String aSecurityToken,
                                             String aFirstName,
                                             String aLastName,
                                             String anEmailAddress,
                                             String aPassword,
                                             String aTrackInfo) throws RemoteException;

    /**
     * Activates the product associated with the activation key, using the locale information and the specified machine attributes.
     *
     * @param aMachineAttributes         specifies the machine attributes to use in the activation
     * @param aHostId                    refers to the host ID
     * @param anAccount                  an Account object containing relevant entitlement, security and key information
     * @param aProductKey                the activation key associated with the software product
     * @param aPlatformFeatureInformation information on the version of the product and current platform
     * @return an MWAActivateResponse compatible object that represents the results of the activation of the software for the user.
     * @throws RemoteException
     */
    MWAActivateResponse activateSelf(MWAMachineAttribute[] aMachineAttributes, String aHostId, Account anAccount, String aProductKey, String[] aPlatformFeatureInformation, String aClientInformation) throws RemoteException;

    /**
     * Function to activate for someone else. Used mostly by admins and other power users.
     *
     * @param aMachineAttributes      an array of activation machine attributes
     * @param anAdminAccount          the admin account (an MWAAdministrator uses for security purposes)
     * @param aUserAccount            the account to activate for
     * @param aProductKey             the Product key
     * @param aPlatformFeatureVersion the platform and version of the release to activate for these users
     * @return an MWAActivateResponse compatible object that contains the result of the activation.
     * @throws RemoteException
     */
    MWAActivateResponse activateOther(MWAMachineAttribute[] aMachineAttributes,
                                      Account anAdminAccount,
                                      Account aUserAccount,
                                      String aProductKey,
                                      String[] aPlatformFeatureVersion,
                                      String aClientInformation) throws RemoteException;

    /**
     * Activates the product linked to the activation key
     *
     * @param aMachineAttributes         an array of attributes describing the machine being used to activate this client release on
     * @param anActivationKey            the activation key
     * @param anEmailAddress             an email address to use for this anonymous activation
     * @param aPlatformFeatureInformation information on the version of the product and current platform
     * @return an MWAActivateResponse compatible object that reports the result of trying to activate the current
     *         user's selected specified client release on this machine.
     * @throws RemoteException
     */
    MWAActivateResponse activateAnonymous(MWAMachineAttribute[] aMachineAttributes, String anActivationKey, String anEmailAddress, String[] aPlatformFeatureInformation, String aClientInformation) throws RemoteException;

    /**
     * Activates the product linked to the Account
     *
     * @param aMachineAttributes         an array of attributes describing the machine being used to activate this client release on
     * @param anAccount                  the account object whose activation key is used for the activation
     * @param anEmailAddress             an email address to use for this anonymous activation
     * @param aPlatformFeatureInformation information on the version of the product and current platform
     * @return an MWAActivateResponse compatible object that reports the result of trying to activate the current
     *         user's selected specified client release on this machine.
     * @throws RemoteException
     */
    MWAActivateResponse activateAnonymous(MWAMachineAttribute[] aMachineAttributes, Account anAccount, String anEmailAddress, String[] aPlatformFeatureInformation, String aClientInformation) throws RemoteException;


    /**
     * This method can be used to determine whether you need to login to proceed with this security session.
     *
     * @param anAccount an Account object
     * @return an MWACanActivateResponse compatible object that represents the results of the validation of your security token when you call the canActivate method.
     * @throws RemoteException
     */
    MWACanActivateResponse canActivate(Account anAccount, String aCorrelationString) throws RemoteException;

    /**
     * This method will return the activation properties that are required to be collected for an activation.
     *
     * @param aProductKey      the activation key
     * @param response         the activation type, as a number string
     * @param aPlatformVersion
     * @return an MWAActivationPropertiesResponse compatible object that represents the result of the call to get required properties
     * @throws RemoteException
     */
    MWAActivationPropertiesResponse getRequiredProperties(String aProductKey,
                                                          String response,
                                                          String aPlatformVersion,
                                                          String aClientInformation) throws RemoteException;

    /**
     * Gets cross entitlement account data for the currently logged in security token
     *
     * @param account
     * @param aClientInformation
     * @return an MWAGetPeopleResponse compatible object that contains all of the people/entitlement objects that correspond
     *         to the currently logged in security token
     * @throws RemoteException
     */
    MWAGetPeopleResponse getPeople(Account account, String aClientInformation) throws RemoteException;

}
