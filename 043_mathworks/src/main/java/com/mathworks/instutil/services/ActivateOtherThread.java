/*
 * Activation thread that activates a machine on behalf of another user: activate calls the
 * service's activateOther with the machine attributes, the account doing the activation, the
 * account being activated, this machine's architecture and the view's client string.
 */
package com.mathworks.instutil.services;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.ActivationService;
import com.mathworks.mlwebservices.mwaws.MWAActivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

import java.rmi.RemoteException;

class ActivateOtherThread extends ActivateServiceThread
{
    // Execute the ActivateService activateOther() call in the background and
    // get its returned license object.

    private final Account activateByAccount;
    private final Account activateForAccount;
    private final MWAMachineAttribute machineAttributes[];

    /**
     * Both accounts and the attribute array are stored by reference and are read only by activate.
     */
    ActivateOtherThread(ServiceThreadView nView, ActivationService activationService, Account activateByAccount, Account activateForAccount, MWAMachineAttribute machineAttributes[])
    {
        super(nView, activationService,"dialog.title","dialog.activate");

        this.activateByAccount = activateByAccount;
        this.activateForAccount = activateForAccount;
        this.machineAttributes = machineAttributes;
    }

    protected MWAActivateResponse activate() throws RemoteException
    {
        final ActivationService activationService = getActivationService();

        // A one-element array holding this machine's architecture from MachineInfo.getArch.
        final String[] arches = new String[1];
        arches[0] = MachineInfo.getArch();

        return activationService.activateOther(machineAttributes, activateByAccount, activateForAccount, null, arches, getClientString());
    }
}
