/*
 * Declares the activation operations that DefaultValidationService implements: validate, refresh
 * and deactivate, each with a variant keyed by entitlement id. Each takes an error code, machine
 * attributes, a web key and an id, and may throw RemoteException.
 */
package com.mathworks.mlwebservices;

import com.mathworks.internal.activationws.client.MWADeactivateResponse;
import com.mathworks.internal.activationws.client.MWAMachineAttribute;
import com.mathworks.internal.activationws.client.MWARefreshRightsResponse;
import com.mathworks.internal.activationws.client.MWAValidateResponse;

import java.rmi.RemoteException;

public interface ValidationService extends Service
{
    MWAValidateResponse validate(final int MWA_ERROR_CODE, final MWAMachineAttribute[] attributes, final String webKey, final String id) throws RemoteException;

    MWARefreshRightsResponse refresh(final int MWA_ERROR_CODE, final MWAMachineAttribute[] attributes, final String webKey, final String id) throws RemoteException;

    /**
     * In DefaultValidationService the first parameter is accepted but not sent to the service.
     */
    MWADeactivateResponse deactivate(final String ignored, final int MWA_ERROR_CODE, final MWAMachineAttribute[] attributes, final String webKey, final String id) throws RemoteException;

    MWAValidateResponse validateByEntitlementId(final int MWA_ERROR_CODE, final MWAMachineAttribute[] attributes, final String webKey, final String id) throws RemoteException;

    MWARefreshRightsResponse refreshByEntitlementId(final int MWA_ERROR_CODE, final MWAMachineAttribute[] attributes, final String webKey, final String id) throws RemoteException;

    MWADeactivateResponse deactivateByEntitlementId(final String ignored, final int MWA_ERROR_CODE, final MWAMachineAttribute[] attributes, final String webKey, final String id) throws RemoteException;
}
