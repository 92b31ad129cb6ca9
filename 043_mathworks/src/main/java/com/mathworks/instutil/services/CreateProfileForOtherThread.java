package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAProfileResponse;

import java.rmi.RemoteException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is an asynchronous thread that will perform a <code>createProfileForOther</code> call on
 * the activation service. This creates a new profile with the specified information.
 * 
 */
class CreateProfileForOtherThread extends AwsActivationServiceThread<String> {

    /**
     * This is the input token of an existing account; fToken separately holds the security token
     * returned by the call.
     */
    private final String token;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String activationKey;
    private String fToken;
    /**
     * tokenLock guards fToken, written in run() and read by getResult() from another thread.
     */
    private Lock tokenLock = new ReentrantLock();

    /**
     * Initializes the class. Calling the <code>run()</code> function will begin profile creation.
     * The service must be connected or the call will not be made.
     * 
     * @param dialog The <code>ServiceThreadView</code> on which to display information about
     *        the call.
     * @param service A Service object that provides the activation service.
     * @param token A String containing a token for a previously established account.
     * @param email A String containing the user's email.
     * @param firstName A String containing the user's first name.
     * @param lastName A String containing the user's last name.
     * @param activationKey A String containing an activation key.
     */
    CreateProfileForOtherThread(ServiceThreadView dialog, ActivationService service,
            String token, String email, String firstName, String lastName, String activationKey) {
        super(dialog, service, "dialog.title", "dialog.service");
        this.token = token;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.activationKey = activationKey;
    }

    /**
     * This method is run to create the profile using web services.
     * 
     * <p>
     * Checks that the service is connected. If it is not connected, a connection error is shown
     * and the thread finishes.
     * 
     * <p>
     * If successful, the security token contained in the <code>MWAProfileResponse</code> object
     * returned from the server will be kept for later use. If the thread was cancelled, the token
     * is cleared.
     */
    public void run() {
        ActivationService activationService = getActivationService();
        // The connection is checked first; when not connected no call is made, no status is set
        // here, and finish() follows the error at once.
        if (activationService.isConnected()) {
            String clientString = getClientString();
            try {
                MWAProfileResponse response =
                                         activationService.createProfileForOther(token, email, firstName,
                                                                             lastName, activationKey,
                                                                             clientString);
                setStatus(processResponse(response));
                // The returned security token is kept only on SUCCESS; a failed response leaves
                // fToken null.
                if (getStatus() == ServiceThreadState.SUCCESS) {
                    try {
                        tokenLock.lock();
                        fToken = response.getSecurityToken();
                    } finally {
                        tokenLock.unlock();
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException leaves fToken unset; the finally block below still runs.
                handleThrowable(e);
            } finally {
                // Cancellation is judged by isCancelled(), not by the thread's interrupt flag: the
                // token is cleared and finish() is skipped.
                if (isCancelled()) {
                    try {
                        tokenLock.lock();
                        fToken = null;
                    } finally {
                        tokenLock.unlock();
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
     * If profile creation succeeds, this string will contain a security token.
     */
    @Override
    public String getResult() {
        // The read is made under tokenLock; the result is null until a successful call and again
        // after cancellation.
        try {
            tokenLock.lock();
            return fToken;
        } finally {
            tokenLock.unlock();
        }
    }
}
