/*
 * Declares the state and operations the activation client's controllers rely on. These cover the
 * online/offline choice, observer registration and messages, account login and creation,
 * entitlement lookup and validation, activation keys, license files, DC anonymous mode, and
 * service locations. Setters and validators mostly return nothing, while the service calls report
 * a boolean or a ServiceThreadState. It extends MachineAttributeProvider, so every model also
 * supplies machine attributes.
 */
package com.mathworks.activationclient.model;

import com.mathworks.activationclient.model.message.ActivationMessage;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.services.ProxyTester;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.MachineAttributeProvider;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

public interface ActivationModel extends MachineAttributeProvider {
    // ------------
    // Life cycle
    // ------------

    /**
     * Whether the client is activating online.
     */
    boolean isActivatingOnline();

    /**
     * Sets whether the model activates online.
     */
    void setActivatingOnline(boolean activateOnline);

    /**
     * Registers an ActivationModelObserver; the interface declares no matching detach.
     */
    void attach(final ActivationModelObserver observer);

    void sendMessage(ActivationMessage message);

    boolean activate();

    // ------------
    // Model Data
    // ------------
    Account getAccount();
    /**
     * Kept separate from getAccount and getOtherAccount, next to the activatingForSelf and
     * activatingForOther selectors.
     */
    Account getActivatingAccount();

    String getMachineID();

    Machine getMachineInfo();

    FilePermissions getFilePermissionsUtility();

    String getRootDir();
    void setRootDir(final String rootDir);

    /**
     * The rollup flag is passed by the caller, and the boolean result reports the outcome.
     */
    boolean connectToServices(final boolean rollup);

    boolean login(String username, String password);

    void setLoginServiceLocation(String location);
    void setActivationServiceLocation(String location);

    /**
     * Returns a ServiceThreadState rather than a boolean, unlike login and connectToServices.
     */
    ServiceThreadState fetchEntitlements();
    boolean hasEntitlements();
    void setEmailAddress(String emailAddress);
    void setPassword(String password);
    void setFirstName(String firstName);
    void setLastName(String lastName);

    void validateEmailPassword(final String emailAddress, final String password);
    void validateCreateAccountData(String firstName, String lastName, String emailAddress, final String password);

    boolean isLoggingIn();
    /**
     * Takes no argument; isLoggingIn reads the resulting state.
     */
    void setLoggingIn();

    String getActivationKeyMask();

    boolean getSelectingEntitlement();
    void setSelectingEntitlement(boolean value);

    MWAEntitlement getEntitlement();
    /**
     * setEntitlement and setActivationKey both take an activation key string.
     */
    void setEntitlement(String activationKey);
    void setActivationKey(String activationKey);

    boolean validateActivationKeyForA2akOffEntitlement(final String activationKey);
    boolean validateActivationKeyForNewEntitlement(final String activationKey);

    boolean validateMyUserName();

    MWAEntitlement getEntitlementByActivationKey(final String activationKey);

    boolean createProfileForOther();
    boolean createProfileForSelf(final String firstName, final String lastName, final String username, final String password);

    /**
     * activatingForOther, activatingForSelf, activatingFromLicenseFile and notActivating are
     * no-argument selectors of how activation proceeds.
     */
    void activatingForOther();

    void activatingForSelf();

    void activatingFromLicenseFile();

    void notActivating();

    void setUserNameForSelf(final String s);

    void setFirstNameForOther(final String firstName);
    void setLastNameForOther(final String lastName);
    void setEmailForOther(final String email);
    void setUserNameForOther(final String username);

    void notifyActivateState();
    void setActivationTypeDc();
    void setActivationTypeSnu();
    Account getOtherAccount();

    /**
     * The welcome controller calls clearAccountForDCAnonSelection right after this setter.
     */
    void setDcAnonymous(final boolean b);
    boolean isDcAnonymous();

    String getLicenseFile();
    void setLicenseFile(String path);
    boolean installLicense();

    InstUtilResourceBundle getResources();

    void validateEntitlementById(final String installerId);

    /**
     * The fatal flag lets callers mark a Throwable as fatal or recoverable.
     */
    void exception(final Throwable t, final boolean fatal);

    void setWebServiceTrack(final String track);

    void setWebServiceProtocol(final String webServiceProtocol);

    void validateActivateState();

    String getServiceLocation();

    String getUserName();

    void setSecurityToken(String securityToken);

    void setInitialState();

    boolean checkUserNameRequired(String message);

    void getPeople();

    ProxyTester getProxyTester();

    void setCreatingAccount();

    boolean activatingNetworkLicenseFileWithoutServerLine();

    /**
     * Called on every anonymous toggle from the welcome panel.
     */
    void clearAccountForDCAnonSelection();

    /**
     * Consulted by the welcome controller when anonymous is selected, to choose between validating
     * the entitlement and showing the activation key panel.
     */
    boolean activationKeyPassedIntoClient();
}
