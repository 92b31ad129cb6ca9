package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAResponse;

import java.rmi.RemoteException;

/**
 * This is an asynchronous thread that will perform a <code>canActivate</code> call on the
 * activation service for the given account.
 * 
 */
class CanActivateThread extends AwsActivationServiceThread<Object> {

    /**
     * Passed unchanged to canActivate.
     */
    private final Account account;

    /**
     * Initializes the class. Calling the <code>run()</code> function will make the
     * <code>canActivate</code> call.
     * 
     * @param dialog The <code>ServiceThreadView</code> on which to display information about
     *        the call.
     * @param service A Service object that provides the activation service.
     * @param account An <code>Account</code> object that contains the account information.
     */
    CanActivateThread(ServiceThreadView dialog, ActivationService service, Account account) {
        // The last key gives the general error text for this call.
        super(dialog, service, "dialog.title", "dialog.canactivate");
        this.account = account;
    }

    /**
     * Makes the <code>canActivate</code> call and sets the status from its response. The thread
     * is finished unless it was cancelled.
     */
    public void run() {
        ActivationService activationService = getActivationService();
        String clientString = getClientString();
        try {
            // A RemoteException skips processResponse; handleThrowable reports it instead.
            MWAResponse response = activationService.canActivate(account, clientString);
            setStatus(processResponse(response));
        } catch (RemoteException e) {
            handleThrowable(e);
        } finally {
            // A cancelled thread returns without finish(), whatever the call returned.
            if (!isCancelled()) {
                finish();
            }
        }
    }
}
