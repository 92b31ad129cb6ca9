package com.mathworks.installer;

import com.mathworks.instutil.InstallerUtilities;
import com.mathworks.instutil.services.ServiceThread;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.DefaultActivationService;
import com.mathworks.mlwebservices.DefaultLoginService;
import com.mathworks.mlwebservices.LoginService;
import com.mathworks.mlwebservices.Service;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/**
 * Lazily created singleton holding the activation and login services plus the shared download
 * service, so endpoint, track and protocol settings persist between calls.
 */
public class ActivationServiceWrapper {
  private final ActivationService mwaService;
  private final LoginService loginService;
  private final Service downloadService;

  private static ActivationServiceWrapper instance = null;

  /**
   * The next getInstance call builds fresh services, rereading the release number and OS version.
   */
  static synchronized void resetInstance() {
    instance = null;
  }

  public static synchronized ActivationServiceWrapper getInstance() {
    if (instance == null)
      instance = new ActivationServiceWrapper();

    return instance;
  }

  /**
   * Reads the release number from the installer resources, so Installer.getInstance() must be
   * usable before the first getInstance call.
   */
  private ActivationServiceWrapper() {
    final Installer installer = Installer.getInstance();
    final String releaseNum =
        installer.getResources().getString("releasenum.text");
    mwaService =
        new DefaultActivationService(releaseNum,
                                     InstallerUtilities.getOsVersionString());
    loginService = new DefaultLoginService();
    downloadService = DownloadServiceWrapper.getDownloadsWebService();
  }

  public ActivationService getMwaBinding() {
    return mwaService;
  }

  public LoginService getLoginBinding() {
    return loginService;
  }

  /*
    Try to connect to the webservice.

    returns SUCCESS if both services are already connected, otherwise the
    status of the binding thread.
  */
  public ServiceThreadState connectNow(boolean debugDontCatchNPE) {
    ServiceThreadState result = null;

    // Skip the connection attempt if both services are already connected.
    if (mwaService.isConnected() && loginService.isConnected())
      result = ServiceThreadState.SUCCESS;
    else {
      Installer installer = Installer.getInstance();
      final int bindTimeout = installer.getServiceTimeout();

      // The timeout is read again on each attempt, so a changed installer setting applies to the
      // next connection.
      mwaService.setBindTimeout(bindTimeout);
      loginService.setBindTimeout(bindTimeout);

      Service[] connServices = new Service[2];
      connServices[0] = mwaService;
      connServices[1] = loginService;
      Service[] deltaServices = new Service[1];
      deltaServices[0] = downloadService;

      // Use the installer's service thread factory to create the connection thread.
      ServiceThread connectThread = installer.getServiceThreadFactory()
          .createBindingThread(installer, connServices, deltaServices, debugDontCatchNPE);

      connectThread.startAndWait();
      result = connectThread.getStatus();
    }
    return result;
  }

  public void setMwaServiceLocation(String serviceLocation) {
    mwaService.setEndpointURL(serviceLocation);
  }

  public String getServiceLocation() {
    return mwaService.getEndpointURL();
  }

  public void setLoginServiceLocation(String loginServiceLocation) {
    loginService.setEndpointURL(loginServiceLocation);
  }

  public String getLoginServiceLocation() {
    return loginService.getEndpointURL();
  }

  /*
    Try to login using email and password strings.  The returned security
    token is placed into the user account.

    returns SUCCESS if the credentials match the cached ones, otherwise the
    status of the login thread.
  */
  public ServiceThreadState login(String email, String password) {
    String token = null;
    ServiceThreadState result = ServiceThreadState.ERROR;

    Installer installer = Installer.getInstance();
    Account account = installer.getAccount();

    String oldEmail = account.getEmailAddress();
    String oldPassword = account.getPassword();

    // Email matches ignoring case, password exactly; neither may be null. A match reuses the
    // cached token without a network round trip.
    if (email.equalsIgnoreCase(oldEmail) && password.equals(oldPassword)) {
      // no need to login since we're using the same user credentials
      token = account.getSecurityToken();
      result = ServiceThreadState.SUCCESS;
    }
    else {
      // The previous user's token and entitlements are cleared first, so a failed login leaves
      // none of them behind.
      account.setSecurityToken("");
      account.clearEntitlements();

      // Use the installer's service thread factory to create the connection thread.
      ServiceThread loginThread = installer.getServiceThreadFactory()
          .createLoginThread(installer, loginService, email, password);

      loginThread.startAndWait();
      result = loginThread.getStatus();
      token = (String) loginThread.getResult();
    }

    // Without a token the cached credentials are blanked, so a retry with the same values goes
    // through the login thread instead of the shortcut above.
    if (token == null || "".equalsIgnoreCase(token)) {
      account.setEmailAddress("");
      account.setPassword("");
    }
    else {
      account.setSecurityToken(token);
      account.setEmailAddress(email);
      account.setPassword(password);
    }

    return result;
  }

  /*
    Try to get the entitlements for the current account.  The security token must
    be known ahead of time.

    returns the status of the entitlement retrieval thread.
  */
  public ServiceThreadState getEntitlements() {
    ServiceThreadState result = ServiceThreadState.ERROR;

    Installer installer = Installer.getInstance();
    Account account = installer.getAccount();

    String token = account.getSecurityToken();

    // Use the installer's service thread factory to create the entitlement list retrieval thread.
    ServiceThread entitlementThread = installer.getServiceThreadFactory()
        .createEntitlementListRetrievalThread(installer, mwaService, token);

    entitlementThread.startAndWait();
    result = entitlementThread.getStatus();

    // Entitlements are added to the cached set rather than replacing it; only login clears it. A
    // null array leaves the set unchanged.
    if (result == ServiceThreadState.SUCCESS) {
      MWAEntitlement entitlements[] = (MWAEntitlement[]) entitlementThread.getResult();

      // If there are entitlements, store them in the cached set of entitlements.
      if (entitlements != null) {
        for (MWAEntitlement entitlement : entitlements) {
          account.addEntitlement(entitlement);
        }
      }
    }

    return result;
  }

  /*
    Try to associate an activation key with an entitlement.  The result is
    stored in two places, one in the cached entitlements list and the other
    as the current selected entitlement.

    return an entitlement on success, null on failure (no special error)
  */
  public MWAEntitlement getEntitlementByActivationKey(String activationKey) {
    MWAEntitlement entitlement = null;

    Installer installer = Installer.getInstance();
    Account account = installer.getAccount();

    String token = account.getSecurityToken();

    // Use the installer's service thread factory to create the associate
    // entitlement thread.
    ServiceThread entitlementThread = installer.getServiceThreadFactory()
        .createEntitlementByActivationKeyThread(installer, mwaService, token, activationKey);

    entitlementThread.startAndWait();
    // The thread status is not consulted; a null result is the only failure signal, and it leaves
    // the account untouched.
    entitlement = (MWAEntitlement) entitlementThread.getResult();

    // Store the entitlement as the selected entitlement.
    if (entitlement != null) {
      account.addEntitlement(entitlement);
      account.setSelectedEntitlement(entitlement);
    }

    return entitlement;
  }

  public boolean getFIKForEntitlement(MWAEntitlement entitlement) {
    boolean result = true;
    licenseUtil.setFIKstr(entitlement.getFIK());

    // Returns false exactly when the entitlement's FIK fails processing.
    if (!licenseUtil.processFIK())
      result = false;

    return result;
  }

  /*
    Try to create an account using the given first name, last name, and email address.
    The activation key must be set ahead of time.  The resulting security token is
    stored in the account.

    returns the status of the create profile thread.
  */
  public ServiceThreadState createAccount(String firstName, String lastName, String emailAddress) {
    ServiceThreadState result = ServiceThreadState.ERROR;

    Installer installer = Installer.getInstance();
    Account account = installer.getAccount();

    String activationKey = account.getActivationKey();

    // Use the installer's service thread factory to create the create profile
    // thread.
    ServiceThread profileThread = installer.getServiceThreadFactory()
        .createCreateProfileForSelfThread(installer, mwaService,
                                          firstName, lastName,
                                          emailAddress, activationKey);

    // The token from the thread is stored before the status is read, replacing any earlier token.
    profileThread.startAndWait();

    // Store security token associated with the new user.
    account.setSecurityToken((String) profileThread.getResult());

    result = profileThread.getStatus();

    return result;
  }

  /**
   * Applies to all three services, including the download service obtained from
   * DownloadServiceWrapper.
   */
  public void setWebServiceTrack(String tr) {
    mwaService.setTrack(tr);
    loginService.setTrack(tr);
    downloadService.setTrack(tr);
  }

  public void setWebServiceProtocol(String prot) {
    mwaService.setProtocol(prot);
    loginService.setProtocol(prot);
    downloadService.setProtocol(prot);
  }
}
