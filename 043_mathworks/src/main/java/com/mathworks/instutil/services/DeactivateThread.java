package com.mathworks.instutil.services;

import com.mathworks.instutil.MachineInfo;
import com.mathworks.mlwebservices.ValidationService;
import com.mathworks.mlwebservices.mwaws.MWADeactivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

import java.rmi.RemoteException;

/**
 * This is an asynchronous thread that will perform a <code>deactivate</code> call on the
 * validation service using a security token.
 * 
 */
class DeactivateThread extends AbstractDeactivateThread {

    private final ValidationService fService;
    private final String fSecurityToken;
    private final int licenseNumber;
    private final MWAMachineAttribute[] machineAttributes;
    private final String fUserName;

    /**
     * Initializes the class.
     * 
     * @param dialog The <code>ServiceThreadView</code> on which to display information about
     *        service deactivation.
     * @param service A Service object that provides the deactivation service.
     * @param securityToken A String containing the user's security token.
     * @param licenseNumber An int containing the license number.
     * @param machineAttributes An array of machine attribute key/value pairs
     * @param userName A String containing the user name
     */
    DeactivateThread(ServiceThreadView dialog, ValidationService service, String securityToken,
            int licenseNumber, MWAMachineAttribute[] machineAttributes, String userName) {
        super(dialog);

        this.fService = service;
        this.fSecurityToken = securityToken;
        this.licenseNumber = licenseNumber;
        this.machineAttributes = machineAttributes;
        this.fUserName = userName;
    }

    /**
     * Logs every argument except the token, then makes the call; a RemoteException passes straight
     * to the caller.
     */
    @Override
    MWADeactivateResponse deactivate() throws RemoteException {
        String clientString = getClientString();
        StringBuffer msg = new StringBuffer("Calling deactivate(");
        {
            // The security token is not written to the log
            msg.append("securityToken: ").append("****").append(", ");
            msg.append("licenseNumber: ").append(licenseNumber).append(", ");
            msg.append("machineAttributes: ")
                    .append(MachineInfo.attributesToString(machineAttributes)).append(", ");
            msg.append("clientString: ").append(clientString).append(", ");
            msg.append("userName: ").append(fUserName);
        }
        msg.append(")");
        // The line is logged before the call, so it appears even when the call throws.
        getView().logFine(msg.toString());
        // The arguments are passed in the order the service expects: token, license number,
        // attributes, client string, user name.
        return fService.deactivate(fSecurityToken, licenseNumber, machineAttributes, clientString,
                fUserName);
    }
}
