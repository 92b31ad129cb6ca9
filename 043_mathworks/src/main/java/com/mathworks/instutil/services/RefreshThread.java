/*
 * Asks a ValidationService to refresh rights for a license number and a set of machine attributes,
 * and logs every argument at fine level before the call.
 */
package com.mathworks.instutil.services;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.mlwebservices.ValidationService;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWARefreshRightsResponse;

import java.rmi.RemoteException;

class RefreshThread extends AbstractRefreshThread {
    private final ValidationService fService;
    private final int licenseNumber;
    private final MWAMachineAttribute[] machineAttributes;
    private final String fUserName;

    RefreshThread(ServiceThreadView view, ValidationService service, int licenseNumber,
            MWAMachineAttribute[] machineAttributes, String userName)
    {
        super(view);

        fService = service;
        this.licenseNumber = licenseNumber;
        this.machineAttributes = machineAttributes;
        fUserName = userName;
    }

    MWARefreshRightsResponse refresh() throws RemoteException {
        // Read once, so the value that is logged and the value that is sent are the same.
        final String clientString = getClientString();

        // The message lists the license number, the attributes formatted by
        // MachineInfo.attributesToString, the client string and the user name, in argument order.
        StringBuffer buffer = new StringBuffer("Calling refresh(");
        buffer.append("licenseNumber: " ).append(licenseNumber).append(", ");
        buffer.append("machineAttributes: " ).append(
                MachineInfo.attributesToString(machineAttributes)).append(", ");
        buffer.append("clientString: ").append(clientString).append(", " );
        buffer.append("userName: ").append(fUserName).append(")");

        getView().logFine(buffer.toString());

        // The response is returned as the service gives it, and a RemoteException passes on to the
        // caller.
        return fService.refresh(licenseNumber, machineAttributes, clientString, fUserName);
    }
}
