/*
 * Activation thread for the user's own machine: activate calls the service's activateSelf with the
 * machine attributes, the account's security token, the account itself, this machine's
 * architecture and the view's client string.
 */
package com.mathworks.instutil.services;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

import java.rmi.RemoteException;

class ActivateSelfThread extends ActivateServiceThread
{
    // Execute the ActivateService activateSelf() call in the background and
    // get its returned license object.

    private final Account account;
    private final MWAMachineAttribute machineAttributes[];

    ActivateSelfThread(ServiceThreadView nView, ActivationService activationService, Account newUser, MWAMachineAttribute machineAttributes[])
    {
        super(nView, activationService,"dialog.title","dialog.activate");
        this.account = newUser; // account to create user/activate
        this.machineAttributes = machineAttributes;
    }

    protected MWAActivateResponse activate() throws RemoteException
    {
        final ActivationService activationService = getActivationService();
        // The token is read from the account each time activate runs, so the account must already
        // hold its security token when the call is made.
        final String securityToken = account.getSecurityToken();
        final String[] arches = new String[1];
        arches[0] = MachineInfo.getArch();

        return activationService.activateSelf(machineAttributes, securityToken, account, null, arches, getClientString());
    }
}
