/*
 * Asks a ValidationService to validate one entitlement id for a set of machine attributes, and
 * logs every argument at fine level before the call.
 */
package com.mathworks.instutil.services;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.mlwebservices.ValidationService;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWAValidateResponse;

import java.rmi.RemoteException;

class ValidateByEntitlementIdThread extends AbstractValidateThread {
    private final ValidationService fService;
    private final int fEntitlementId;
    private final MWAMachineAttribute[] machineAttributes;
    private final String fUserName;

    ValidateByEntitlementIdThread(ServiceThreadView view, ValidationService service, int entitlementId,
            MWAMachineAttribute[] machineAttributes, String userName) {
        super(view);

        fService = service;
        fEntitlementId = entitlementId;
        this.machineAttributes = machineAttributes;
        fUserName = userName;
    }

    MWAValidateResponse validate() throws RemoteException {
        // Read once, so the logged value and the value that is sent are the same.
        final String clientString = getClientString();

        // The message lists the entitlement id, the attributes formatted by
        // MachineInfo.attributesToString, the client string and the user name, in the order of the
        // call's arguments.
        StringBuffer buffer = new StringBuffer("Calling validateByEntitlementId(");
        buffer.append("entititlementId: ").append(fEntitlementId).append(", ");
        buffer.append("machineAttributes: ").append(
                MachineInfo.attributesToString(machineAttributes)).append(", ");
        buffer.append("clientString: ").append(clientString).append(", ");
        buffer.append("userName: ").append(fUserName).append(")");

        getView().logFine(buffer.toString());

        // The validate response is returned unchanged, and a RemoteException passes on to the
        // caller.
        return fService.validateByEntitlementId(fEntitlementId, machineAttributes, clientString, fUserName);
    }
}
