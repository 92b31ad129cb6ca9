package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAProfileResponse;

import java.rmi.RemoteException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is an asynchronous thread that will perform a <code>createProfileForSelf</code> call on
 * the activation service. This creates a new profile with the specified information.
 * 
 */
class CreateProfileForSelfThread extends AwsActivationServiceThread<String> {

    /**
     * Not an input: starts null and holds only the security token returned by a successful call.
     */
    private String token;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String activationKey;
    /**
     * tokenLock guards token, written in run() and read by getResult() from another thread.
     */
    private Lock tokenLock = new ReentrantLock();

    /**
     * Initializes the class. Calling the <code>run()</code> function will begin profile creation.
     * The service must be connected or the call will not be made.
     * 
     * @param dialog The <code>ServiceThreadView</code> on which to display information about
     *        the call.
     * @param service A Service object that provides the activation service.
     * @param email A String containing the user's email address.
     * @param firstName A String containing the user's first name.
     * @param lastName A String containing the user's last name.
     * @param activationKey A String containing an activation key.
     */
    CreateProfileForSelfThread(ServiceThreadView dialog, ActivationService service,
            String email, String firstName, String lastName, String activationKey) {
        super(dialog, service, "dialog.title", "dialog.service");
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
                                         activationService.createProfileForSelf(email, firstName, lastName,
                                                                            activationKey, clientString);
                setStatus(processResponse(response));
                // The returned security token is kept only on SUCCESS; a failed response leaves it
                // null.
                if (getStatus() == ServiceThreadState.SUCCESS) {
                    try {
                        tokenLock.lock();
                        token = response.getSecurityToken();
                    } finally {
                        tokenLock.unlock();
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException leaves token unset; the finally block below still runs.
                handleThrowable(e);
            } finally {
                // A cancelled thread clears the token and skips finish().
                if (isCancelled()) {
                    try {
                        tokenLock.lock();
                        token = null;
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
        // The read is made under tokenLock; null until a successful call and again after
        // cancellation.
        try {
            tokenLock.lock();
            return token;
        } finally {
            tokenLock.unlock();
        }
    }
}
