package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAGetEntitlementsResponse;

import java.rmi.RemoteException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is an asynchronous thread that will perform a <code>getEntitlementByActivationKey</code>
 * call on the activation service. This is used to retrieve the entitlement associated with an
 * activation key.
 * 
 */
class EntitlementByActivationKeyThread extends AwsActivationServiceThread<MWAEntitlement> {

    private final String token;
    private final String key;
    /**
     * Guarded by lock; null until exactly one entitlement is found.
     */
    private MWAEntitlement entitlement;
    private Lock lock = new ReentrantLock();

    /**
     * Initializes the class. Calling the <code>run()</code> function will retrieve the
     * entitlement. The service must be connected or the call will not be made.
     * 
     * @param dialog The <code>ServiceThreadView</code> on which to display information about
     *        the call.
     * @param service A Service object that provides the activation service.
     * @param token A String containing the security token originating from an account creation call.
     * @param key A String containing the activation key.
     */
    EntitlementByActivationKeyThread(ServiceThreadView dialog,
            ActivationService service, String token, String key) {
        super(dialog, service, "dialog.title", "dialog.service");
        this.token = token;
        this.key = key;
    }

    /**
     * Retrieves the entitlement for the key. If the thread was cancelled, the result is cleared.
     */
    public void run() {
        ActivationService activationService = getActivationService();
        // When not connected no call is made, no status is set here, and finish() follows the
        // error at once.
        if (activationService.isConnected()) {
            String clientString = getClientString();
            try {
                MWAGetEntitlementsResponse response =
                                                    activationService.getEntitlementByActivationKey(token, key,
                                                                                                    clientString);
                setStatus(processResponse(response));
                if (getStatus() == ServiceThreadState.SUCCESS) {
                    // A successful response is expected to carry the entitlements wrapper; only
                    // the inner array and its element are checked for null.
                    MWAEntitlement[] list = response.getEntitlements().getEntitlement();
                    // only a single entitlement for the key is taken as the result
                    if (list != null && list.length == 1 && list[0] != null) {
                        // With zero or several entitlements the result stays null even though the
                        // status is SUCCESS.
                        try {
                            lock.lock();
                            entitlement = list[0];
                        } finally {
                            lock.unlock();
                        }
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException leaves the entitlement unset; the finally block below still
                // runs.
                handleThrowable(e);
            } finally {
                // A cancelled thread clears the entitlement and skips finish().
                if (isCancelled()) {
                    try {
                        lock.lock();
                        entitlement = null;
                    } finally {
                        lock.unlock();
                    }
                } else {
                    finish();
                }
            }
        } else {
            showConnectionError();
            finish();
        }
    }

    /**
     * Returns the retrieved entitlement, or null if none was found.
     */
    @Override
    public MWAEntitlement getResult() {
        try {
            lock.lock();
            return entitlement;
        } finally {
            lock.unlock();
        }
    }
}
