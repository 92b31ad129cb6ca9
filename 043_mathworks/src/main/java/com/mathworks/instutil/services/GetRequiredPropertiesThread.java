/*
 * Fetches from an activation service the names of the properties that must be supplied for one
 * entitlement and activation type, and runs the call as a service thread. run calls
 * getRequiredProperties, which sends the account's security token with both ids and the client
 * string, then records a status taken from the response. Only when that status is SUCCESS are the
 * returned items copied into a set. A ReentrantLock guards the result, so getResult can be called
 * from another thread while run writes it.
 */
package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAActivationPropertiesResponse;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class GetRequiredPropertiesThread extends AwsActivationServiceThread<Collection<String>> {
    private final Account account;
    private final String entitlementId;
    private final String activationTypeId;
    /**
     * Guards properties, which run writes and getResult reads, possibly on different threads.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Stays null until run stores a set, so getResult returns null before that point and after a
     * call that did not succeed.
     */
    private Collection<String> properties;

    GetRequiredPropertiesThread(ServiceThreadView view, ActivationService service,
            Account account, String entitlementId, String activationTypeId)
    {
        super(view, service, "dialog.title", "dialog.requiredProperties");
        this.account = account;
        this.entitlementId = entitlementId;
        this.activationTypeId = activationTypeId;
    }

    protected MWAActivationPropertiesResponse getRequiredProperties(String entitlementId,
            String activationTypeId, String clientString) throws RemoteException
    {
        MWAActivationPropertiesResponse requiredProperties =
            getActivationService().getRequiredProperties(account.getSecurityToken(),
                entitlementId, activationTypeId, clientString);
        // The status is set here, before run checks it, so getStatus already reflects this
        // response when the call returns.
        setStatus( processResponse(requiredProperties) );
        return requiredProperties;
    }

    public Collection<String> getResult() {
        try {
            lock.lock();
            return properties;
        } finally {
            lock.unlock();
        }
    }

    public void run() {
        try {
            final MWAActivationPropertiesResponse requiredProperties =
                getRequiredProperties(entitlementId, activationTypeId, getClientString());
            if (getStatus() == ServiceThreadState.SUCCESS) {
                try {
                    lock.lock();
                    // A fresh set is made each time, so duplicate names in the response collapse
                    // into one. A null properties object or a null item array leaves the set
                    // empty.
                    properties = new HashSet<String>();
                    if (null != requiredProperties.getProperties() &&
                        null != requiredProperties.getProperties().getItem()) {
                        properties.addAll( Arrays.asList( requiredProperties.getProperties().getItem() ) );
                    }
                } finally {
                    lock.unlock();
                }

            }
        } catch (RemoteException e) {
            handleThrowable(e);
        }
        finally {
            // If the thread was interrupted, the result becomes an empty set and finish is
            // skipped. Otherwise finish runs, even after a RemoteException.
            if ( Thread.currentThread().isInterrupted() )
            {
                try {
                    lock.lock();
                    properties = new HashSet<String>();
                } finally {
                    lock.unlock();
                }
            } else {
                finish();
            }
        }
    }
}
