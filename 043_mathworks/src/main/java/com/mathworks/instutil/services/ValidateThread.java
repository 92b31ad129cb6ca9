/*
 * Asks a ValidationService to validate a license number for a set of machine attributes, and logs
 * every argument at fine level before the call.
 */
package com.mathworks.instutil.services;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.mlwebservices.ValidationService;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWAValidateResponse;

import java.rmi.RemoteException;

class ValidateThread extends AbstractValidateThread {
    private final ValidationService fService;
    private final int licenseNumber;
    private final MWAMachineAttribute[] machineAttributes;
    private final String fUserName;

    ValidateThread(ServiceThreadView view, ValidationService service, int licenseNumber,
            MWAMachineAttribute[] machineAttributes, String userName) {
        super(view);

        fService = service;
        this.licenseNumber = licenseNumber;
        this.machineAttributes = machineAttributes;
        fUserName = userName;
    }

    MWAValidateResponse validate() throws RemoteException {
        // Read once, so the logged value and the value that is sent are the same.
        final String clientString = getClientString();

        // The message lists the license number, the attributes formatted by
        // MachineInfo.attributesToString, the client string and the user name, in argument order.
        StringBuffer buffer = new StringBuffer("Calling validate(");
        buffer.append("licenseNumber: ").append(licenseNumber).append(", ");
        buffer.append("machineAttributes: ").append(
                MachineInfo.attributesToString(machineAttributes)).append(", ");
        buffer.append("clientString: ").append(clientString).append(", ");
        buffer.append("userName: ").append(fUserName).append(")");

        getView().logFine(buffer.toString());

        // The response is returned as the service gives it, and a RemoteException passes on to the
        // caller.
        return fService.validate(licenseNumber, machineAttributes, clientString, fUserName);
    }
}
