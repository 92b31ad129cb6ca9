/*
 * Adapts the activation and login web services to the WebServiceCaller interface used by the
 * activation model. Each operation asks the view's service thread factory for a thread that makes
 * one remote call, blocks on startAndWait, and then reads the thread's status or result. Results
 * such as security tokens, credentials and entitlements are written back into the Account objects
 * that the model holds, so later calls read state left by earlier ones; getEntitlements and
 * getEntitlementByActivationKey, for example, use the token stored by login or
 * createProfileForSelf. setView must run before any service call, because it supplies the view and
 * creates the default services when none were passed in. setModel must run before any call that
 * reads an account.
 */
package com.mathworks.activationclient;

import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;
import com.mathworks.activationclient.model.message.DcSelected;
import com.mathworks.activationclient.model.message.SnuSelected;
import com.mathworks.instutil.InstUtilResourceBundle;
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
import com.mathworks.mlwebservices.mwaws.MWAGetPeopleResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

import java.util.Collection;
import java.util.Properties;

class DefaultWebServiceCaller implements WebServiceCaller {
    /**
     * Supplies the service timeout, the thread factory and the resources used by every call; set
     * only through setView.
     */
    private ApplicationView view;
    private ActivationModel model;
    /**
     * Null after the one-argument constructor until setView creates a DefaultActivationService; a
     * service passed to the three-argument constructor is kept by setView.
     */
    private ActivationService activationService;
    private LoginService loginService;
    /**
     * Passed unchanged to the DefaultActivationService built in setView and not read anywhere else
     * in this class.
     */
    private Properties properties;
    
    DefaultWebServiceCaller(Properties properties) {
        this.properties = properties;
    }
    
    //constructor that allows the services to be supplied
    DefaultWebServiceCaller(Properties properties, ActivationService activationService, LoginService loginService) {
        // Chains to the one-argument constructor so the properties are stored the same way on both
        // paths.
        this(properties);
        this.activationService = activationService;
        this.loginService = loginService;
    }
    
    /** {@inheritDoc} */
    public ServiceThreadState connectNow(boolean showAbortButtons) {
        ServiceThreadState result;
        // An existing binding is reused only when both services report connected; if only one of
        // them is connected, both are bound again together in one thread.
        if (activationService.isConnected() && loginService.isConnected()) {
            result = ServiceThreadState.SUCCESS;
        } else {
            // The same timeout from the view is applied to both services before binding, so
            // neither one waits longer than the other.
            int timeout = view.getServiceTimeout();
            activationService.setBindTimeout(timeout);
            loginService.setBindTimeout(timeout);
            Service[] services = {activationService, loginService};
            ServiceThread connectToServiceThread = view.getServiceThreadFactory().createBindingThread(view, services, null, showAbortButtons);
            // startAndWait blocks the caller until the binding thread ends, so the status read
            // next is the final one.
            connectToServiceThread.startAndWait();
            result = connectToServiceThread.getStatus();
        }
        return result;
    }
    
    /** {@inheritDoc} */
    public void disconnect() {
        activationService.disconnect();
        loginService.disconnect();
    }
    
    /** {@inheritDoc} */
    public void setLoginServiceLocation(String url) {
        loginService.setEndpointURL(url);
    }
    
    /** {@inheritDoc} */
    public ServiceThreadState login(String userName, String password) {
        Account account = model.getAccount();
        String currentUserName = account.getEmailAddress();
        String currentPassword = account.getPassword();
        String secToken = null;
        ServiceThreadState result;
        // A repeat login with the same credentials is answered from the cached account without a
        // remote call. The user name is compared ignoring case and the password exactly: a name
        // that differs only in letter case still hits the cache, but a password that differs only
        // in case does not. userName and password must not be null, because they are the receivers
        // of these calls.
        if (userName.equalsIgnoreCase(currentUserName) && password.equals(currentPassword)) {
            secToken = account.getSecurityToken();
            result = ServiceThreadState.SUCCESS;
        } else {
            account.clearEntitlements();  //We reset entitlements until we find out whether or not we have any for this login
            // The login thread's result is used as the security token only when its status is
            // SUCCESS; any other status leaves secToken null.
            ServiceThread loginThread = view.getServiceThreadFactory().createLoginThread(view, loginService, userName, password);
            loginThread.startAndWait();
            result = loginThread.getStatus();
            if (result == ServiceThreadState.SUCCESS) {
                secToken = (String)loginThread.getResult();
            }
        }
        // The account's token, email and password are replaced only when a non-empty token is
        // present. After a failed login, or when the cached token is null or empty, the previous
        // values stay.
        if ((secToken != null) && (!"".equalsIgnoreCase(secToken))) {
            account.setSecurityToken(secToken);
            account.setEmailAddress(userName);
            account.setPassword(password);
        }
        return result;
    }
    
    /** {@inheritDoc} */
    public ServiceThreadState getEntitlements() {
        // Uses the token stored by an earlier login or profile creation. Entitlements are appended
        // to the account rather than replacing its list, so the clearEntitlements call in login is
        // what keeps a new login from mixing in another user's entitlements.
        Account account = model.getAccount();
        String secToken = account.getSecurityToken();
        ServiceThread getEntitlementListThread = view.getServiceThreadFactory().createEntitlementListRetrievalThread(view,
                activationService, secToken);
        getEntitlementListThread.startAndWait();
        ServiceThreadState result = getEntitlementListThread.getStatus();
        if (result == ServiceThreadState.SUCCESS) {
            MWAEntitlement[] entitlements = (MWAEntitlement[])getEntitlementListThread.getResult();
            // A successful call that returns no array is treated as zero entitlements rather than
            // as an error.
            if (entitlements != null) {
                for (MWAEntitlement entitlement : entitlements) {
                    account.addEntitlement(entitlement);
                }
            }
        }
        return result;
    }
    
    /** {@inheritDoc} */
    public MWAEntitlement getEntitlementByActivationKey(String activationKey) {
        Account acntFrom = model.getAccount();
        MWAEntitlement result = null;
        // The key lookup runs only when the canActivate check for the current account returns
        // SUCCESS; otherwise null is returned and no message is shown.
        if (canActivate() == ServiceThreadState.SUCCESS) {
            String secToken = acntFrom.getSecurityToken();
            ServiceThread getEntitlementByActKeyThread = view.getServiceThreadFactory().createEntitlementByActivationKeyThread(view, activationService, secToken, activationKey);
            getEntitlementByActKeyThread.startAndWait();
            // The thread's status is not read here; only a null result is treated as no match.
            result = (MWAEntitlement)getEntitlementByActKeyThread.getResult();
            MWAEntitlement prevSelectedEnt = acntFrom.getSelectedEntitlement();
            // There are three outcomes. A null result leaves all state unchanged. A result is
            // accepted when no entitlement is selected yet, the selected one has no id, or the two
            // ids match ignoring case. Any other id shows the key error panel and returns null.
            // For example, with a selected id of "E1", a key that maps to "e1" is accepted and one
            // that maps to "E2" is rejected.
            if (result == null) {
                //Do nothing
            } else if (prevSelectedEnt == null || prevSelectedEnt.getId() == null || result.getId().equalsIgnoreCase(prevSelectedEnt.getId())) { //Only acceptable key is the one associated with the selected entitlement
                acntFrom.setSelectedEntitlement(result);
                String activationTypeName = result.getActivationTypeId();
                // Activation type ids "186" and "187" send SnuSelected and DcSelected to the
                // model; any other id sends no message but is still accepted.
                if (activationTypeName.equalsIgnoreCase("186")) {
                    model.sendMessage(new SnuSelected());
                } else if (activationTypeName.equalsIgnoreCase("187")) {
                    model.sendMessage(new DcSelected());
                }
                // The returned entitlement is also the account's selected entitlement now, so the
                // key stored on it goes with the selection.
                result.setActivationKey(activationKey);
            } else { //The key doesn't match the one we have locked in
                InstUtilResourceBundle resource = view.getResources();
                String msg = resource.getString("keyerror.msg");
                String title = resource.getString("keyerror.title");
                // After the panel closes, result is cleared so the caller sees a mismatched key as
                // no entitlement.
                view.showPanel(msg, title, 0, -1);
                result = null;
            }
        }
        return result;
    }
    
    /** {@inheritDoc} */
    public ServiceThreadState createProfileForSelf(String emailAddress, String firstName, String lastName, String activationKey) {
        ServiceThread createProfileForSelfThread = view.getServiceThreadFactory().createCreateProfileForSelfThread(view, activationService, emailAddress, firstName, lastName, activationKey);
        createProfileForSelfThread.startAndWait();
        // The thread's result is used as the new security token. The status is returned
        // separately, so the caller gets the status even when no token was stored.
        String secToken = (String)createProfileForSelfThread.getResult();
        // The account's profile fields are overwritten only when the token is non-empty, so a
        // failed creation keeps the earlier profile.
        if ((secToken != null) && (!"".equalsIgnoreCase(secToken))) {
            Account acntFrom = model.getAccount();
            acntFrom.setSecurityToken(secToken);
            acntFrom.setEmailAddress(emailAddress);
            acntFrom.setFirstName(firstName);
            acntFrom.setLastName(lastName);
            acntFrom.setActivationKey(activationKey);
        }
        return createProfileForSelfThread.getStatus();
    }
    
    /** {@inheritDoc} */
    public ServiceThreadState createProfileForOther(String emailFrom, String emailTo, String firstName, String lastName, String activationKey) {
        ServiceThread createProfileForOtherThread = view.getServiceThreadFactory().createCreateProfileForOtherThread(view, activationService, emailFrom, emailTo, firstName, lastName, activationKey);
        createProfileForOtherThread.startAndWait();
        String secToken = (String)createProfileForOtherThread.getResult();
        if ((secToken != null) && (!"".equalsIgnoreCase(secToken))) {
            // Writes to the model's other account and leaves the logged-in account and its token
            // unchanged; emailFrom is only passed to the service.
            Account acntTo = model.getOtherAccount();
            acntTo.setSecurityToken(secToken);
            acntTo.setEmailAddress(emailTo);
            acntTo.setFirstName(firstName);
            acntTo.setLastName(lastName);
            acntTo.setActivationKey(activationKey);
        }
        return createProfileForOtherThread.getStatus();
    }
    
    /** {@inheritDoc} */
    public String activateOther() {
        // Sends both the logged-in account and the other account, with the machine attributes, and
        // returns the thread's result string as it is, without reading its status.
        Account acntFrom = model.getAccount();
        Account acntTo = model.getOtherAccount();
        MWAMachineAttribute[] attributes = model.getMachineAttributes();
        ServiceThread activateOtherThread = view.getServiceThreadFactory().createActivateOtherThread(view, activationService, acntFrom, acntTo, attributes);
        activateOtherThread.startAndWait();
        return (String)activateOtherThread.getResult();
    }
    
    /** {@inheritDoc} */
    public String activateSelf() {
        // Uses getActivatingAccount rather than getAccount, so the model decides which account is
        // activated.
        Account acntFrom = model.getActivatingAccount();
        MWAMachineAttribute[] attributes = model.getMachineAttributes();
        ServiceThread activateSelfThread = view.getServiceThreadFactory().createActivateSelfThread(view, activationService, acntFrom, attributes);
        activateSelfThread.startAndWait();
        return (String)activateSelfThread.getResult();
    }
    
    /** {@inheritDoc} */
    public String activateAnonymous() {
        Account acntFrom = model.getActivatingAccount();
        MWAMachineAttribute[] attributes = model.getMachineAttributes();
        // Same flow as activateSelf, but the call goes through the anonymous activation thread.
        ServiceThread activateAnonymousThread = view.getServiceThreadFactory().createActivateAnonymousThread(view, activationService, acntFrom, attributes);
        activateAnonymousThread.startAndWait();
        return (String)activateAnonymousThread.getResult();
    }
    
    /**
     * Returns only the status of the check; getEntitlementByActivationKey uses it to decide
     * whether to look up a key.
     */
    private ServiceThreadState canActivate() {
        Account account = model.getAccount();
        ServiceThread canActivateThread = view.getServiceThreadFactory().createCanActivateThread(view, activationService, account);
        canActivateThread.startAndWait();
        return canActivateThread.getStatus();
    }
    
    /** {@inheritDoc} */
    public Collection<String> getRequiredActivationProperties(String offeringName, String releaseNumber) {
        Account account = model.getAccount();
        ServiceThread getRequiredProperties = view.getServiceThreadFactory().createGetRequiredPropertiesThread(view, activationService, account, offeringName, releaseNumber);
        getRequiredProperties.startAndWait();
        // The thread returns an untyped Object. The unchecked cast assumes a collection of
        // strings, and a wrong element type would fail only when an element is read.
        @SuppressWarnings("unchecked")
        Collection<String> requiredProperties = (Collection)getRequiredProperties.getResult();
        return requiredProperties;
    }
    
    /** {@inheritDoc} */
    public MWAGetPeopleResponse getPeople() {
        Account account = model.getAccount();
        ServiceThread getPeopleThread = view.getServiceThreadFactory().createGetLicensedEndUserThread(view, activationService, account);
        getPeopleThread.startAndWait();
        return (MWAGetPeopleResponse)getPeopleThread.getResult();
    }
    
    /** {@inheritDoc} */
    public void setActivationServiceLocation(String url) {
        activationService.setEndpointURL(url);
    }
    
    /** {@inheritDoc} */
    public void setWebServiceTrack(String track) {
        // Track and protocol are always set on both services together, so the two endpoints use
        // the same settings.
        activationService.setTrack(track);
        loginService.setTrack(track);
    }
    
    /** {@inheritDoc} */
    public void setWebServiceProtocol(String protocol) {
        activationService.setProtocol(protocol);
        loginService.setProtocol(protocol);
    }
    
    /** {@inheritDoc} */
    public String getLoginServiceLocation() {
        return loginService.getEndpointURL();
    }
    
    /** {@inheritDoc} */
    public void setModel(ActivationModel model) {
        this.model = model;
    }
    
    /** {@inheritDoc} */
    public void setView(ApplicationView view) {
        // The view is stored first because the release number is read from its resources. Services
        // given to the constructor are kept, and defaults are created only for the ones still
        // null. A second call to setView keeps the services created by the first.
        this.view = view;
        String releaseNumber = this.view.getResource("releasenum.text");
        if (activationService == null) {
            activationService = new DefaultActivationService(releaseNumber, InstallerUtilities.getOsVersionString(), properties);
        }
        if (loginService == null) {
            loginService = new DefaultLoginService();
        }
    }
}
