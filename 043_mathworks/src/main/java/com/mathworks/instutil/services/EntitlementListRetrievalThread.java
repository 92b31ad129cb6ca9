package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.ArrayOfMWAEntitlement;
import com.mathworks.mlwebservices.mwaws.ArrayOfMWMessage;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAGetEntitlementsResponse;
import com.mathworks.mlwebservices.mwaws.MWMessage;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is an asynchronous thread that will perform a <code>getEntitlements</code> call
 * on the activation service. This is used to retrieve the entitlements available for a
 * security token.
 * 
 */
class EntitlementListRetrievalThread extends AwsActivationServiceThread<MWAEntitlement[]> {

    private final String token;
    /**
     * The lock guards entitlements, written in run() and read by getResult() from another thread.
     */
    private final Lock lock = new ReentrantLock();
    private MWAEntitlement[] entitlements;

    /**
     * Initializes the class. Calling the <code>run()</code> function will retrieve the
     * entitlements.
     * 
     * @param dialog The <code>ServiceThreadView</code> on which to display information about
     *        the call.
     * @param service A Service object that provides the activation service.
     * @param token A String containing the security token originating from an account creation call.
     */
    EntitlementListRetrievalThread(ServiceThreadView dialog,
            ActivationService service, String token) {
        super(dialog, service, "dialog.title", "dialog.license");
        this.token = token;
    }

    /*
     * Execute the thread.
     */
    public void run() {
        ActivationService activationService = getActivationService();
        String clientString = getClientString();
        try {
            // No connection check is made before this call.
            MWAGetEntitlementsResponse response = activationService.getEntitlements(token, clientString);
            setStatus(processResponse(response));
            if (getStatus() == ServiceThreadState.SUCCESS) {
                try {
                    lock.lock();
                    ArrayOfMWAEntitlement array = response.getEntitlements();
                    // A missing wrapper leaves entitlements null while the status stays SUCCESS;
                    // the inner array may itself be null.
                    if (array != null) {
                        this.entitlements = array.getEntitlement();
                    }
                } finally {
                    lock.unlock();
                }
            } else {
                // message code 676 is not treated as a failure
                ArrayOfMWMessage messages = response.getMessages();
                if (messages != null) {
                    MWMessage[] msgs = messages.getMessage();
                    if (msgs != null) {
                        for (MWMessage msg : msgs) {
                            if (msg.getCode() == 676) {
                                // The status becomes SUCCESS without storing any entitlements, so
                                // getResult() returns null here. processResponse has already shown
                                // the message if its severity is below 2.
                                setStatus(ServiceThreadState.SUCCESS);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Throwable is caught, so runtime errors are reported too and the finally block still
            // decides between clearing and finish().
            handleThrowable(e);
        } finally {
            // A cancelled thread clears the entitlements and skips finish().
            if (isCancelled()) {
                try {
                    lock.lock();
                    entitlements = null;
                } finally {
                    lock.unlock();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Returns the retrieved entitlements, or null if none were retrieved.
     */
    @Override
    public MWAEntitlement[] getResult() {
        try {
            lock.lock();
            return entitlements;
        } finally {
            lock.unlock();
        }
    }
}
