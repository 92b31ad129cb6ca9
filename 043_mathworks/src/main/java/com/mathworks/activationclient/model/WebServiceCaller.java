/*
 * Declares the web-service operations that the activation states call. These cover connecting,
 * logging in, looking up entitlements, creating profiles, the three activation requests and the
 * people lookup. Setters configure the service locations, track and protocol, and attach the view
 * and model the caller works with. The connect, login, entitlement and profile calls report a
 * ServiceThreadState rather than a direct result.
 */
package com.mathworks.activationclient.model;

import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAGetPeopleResponse;

import java.util.Collection;

public interface WebServiceCaller {

    ServiceThreadState connectNow(final boolean showProgress);

    void disconnect();

    ServiceThreadState login(final String username, final String password);

    ServiceThreadState getEntitlements();

    MWAEntitlement getEntitlementByActivationKey(final String activationKey);

    ServiceThreadState createProfileForSelf(final String firstName,
                                            final String lastName, final String emailAddress, final String userName);

    ServiceThreadState createProfileForOther(final String firstName,
                                             final String lastName, final String emailAddress,
                                             final String userName, final String activationKey);

    /**
     * ActivateOtherState, ActivateSelfState and ActivateAnonState each return the String from one
     * of these three methods straight from their activate().
     */
    String activateOther();

    String activateSelf();

    String activateAnonymous();

    Collection<String> getRequiredActivationProperties(final String activationKey, final String userName);

    MWAGetPeopleResponse getPeople();

    void setLoginServiceLocation(final String url);

    void setActivationServiceLocation(final String url);

    void setWebServiceTrack(final String track);

    void setWebServiceProtocol(final String protocol);

    String getLoginServiceLocation();

    void setView(final ApplicationView view);

    void setModel(final ActivationModel model);
}
