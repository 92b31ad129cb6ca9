package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAGetPeopleResponse;

import java.rmi.RemoteException;

/**
 * This is an asynchronous thread that will perform a <code>getPeople</code> call on the
 * activation service for the given account.
 * 
 */
public class GetLicensedEndUserThread extends AwsActivationServiceThread<MWAGetPeopleResponse> {

    private final Account account;
    /**
     * Holds the whole response whatever its status; stays null if the call throws.
     */
    private MWAGetPeopleResponse response;

    /**
     * Initializes the class. Calling the <code>run()</code> function will make the
     * <code>getPeople</code> call.
     * 
     * @param dialog The <code>ServiceThreadView</code> on which to display information about
     *        the call.
     * @param service A Service object that provides the activation service.
     * @param account An <code>Account</code> object that contains the account information.
     */
    GetLicensedEndUserThread(ServiceThreadView dialog, ActivationService service, Account account) {
        super(dialog, service, "dialog.title", "dialog.getLicensedEndUser");
        this.account = account;
    }

    /**
     * Makes the <code>getPeople</code> call, keeps its response and sets the status from it. The
     * thread is finished unless it was cancelled.
     */
    public void run() {
        ActivationService activationService = getActivationService();
        String clientString = getClientString();
        try {
            // The response is stored before processResponse, so getResult() also returns failed
            // responses.
            response = activationService.getPeople(account, clientString);
            setStatus(processResponse(response));
        } catch (RemoteException e) {
            handleThrowable(e);
        } finally {
            // A cancelled thread returns without finish(), but the stored response is kept.
            if (!isCancelled()) {
                finish();
            }
        }
    }

    /**
     * Returns the response of the <code>getPeople</code> call.
     */
    @Override
    public MWAGetPeopleResponse getResult() {
        return response;
    }
}
