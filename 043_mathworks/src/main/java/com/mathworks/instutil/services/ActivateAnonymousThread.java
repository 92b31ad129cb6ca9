/*
 * Activation thread whose activate step calls the service's activateAnonymous with the stored
 * machine attributes and account, reporting this machine's architecture and the view's client
 * string.
 */
package com.mathworks.instutil.services;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

import java.rmi.RemoteException;

class ActivateAnonymousThread extends ActivateServiceThread
{
    // Execute the ActivateService activateAnonymous() call in the background and
    // get its returned license object.

    private final Account account;
    private final MWAMachineAttribute machineAttributes[];

    ActivateAnonymousThread(ServiceThreadView nView, ActivationService activationService, Account newUser, MWAMachineAttribute machineAttributes[])
    {
        super(nView, activationService,"dialog.title","dialog.activate");
        this.account = newUser; // account to create user/activate
        this.machineAttributes = machineAttributes;
    }

    protected MWAActivateResponse activate() throws RemoteException
    {
        final ActivationService activationService = getActivationService();

        // The service takes an array of architectures; only the one reported by
        // MachineInfo.getArch is sent.
        final String[] arches = new String[1];
        arches[0] = MachineInfo.getArch();

        // Unlike activateSelf, no security token is sent; only the account object identifies the
        // user.
        return activationService.activateAnonymous(machineAttributes, account, null, arches, getClientString());
    }
}
