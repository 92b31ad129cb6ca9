package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.MWADeactivateResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;
import com.mathworks.mlwebservices.mwaws.MWARefreshRightsResponse;
import com.mathworks.mlwebservices.mwaws.MWAValidateResponse;

import java.rmi.RemoteException;

/**
 * The validation web service: checks, refreshes and returns the licence of an activated machine,
 * by licence number or by entitlement id.
 */
public interface ValidationService extends Service {

    MWAValidateResponse validate(int licenseRequestType, MWAMachineAttribute[] machineAttributes,
                                 String clientInformation, String securityToken) throws RemoteException;

    MWARefreshRightsResponse refresh(int licenseRequestType, MWAMachineAttribute[] machineAttributes,
                                     String clientInformation, String securityToken) throws RemoteException;

    MWADeactivateResponse deactivate(String trackInfo, int licenseRequestType, MWAMachineAttribute[] machineAttributes,
                                     String clientInformation, String securityToken) throws RemoteException;

    MWAValidateResponse validateByEntitlementId(int licenseRequestType, MWAMachineAttribute[] machineAttributes,
                                                String clientInformation, String securityToken) throws RemoteException;

    MWARefreshRightsResponse refreshByEntitlementId(int licenseRequestType, MWAMachineAttribute[] machineAttributes,
                                                    String clientInformation, String securityToken) throws RemoteException;

    MWADeactivateResponse deactivateByEntitlementId(String trackInfo, int licenseRequestType, MWAMachineAttribute[] machineAttributes,
                                                    String clientInformation, String securityToken) throws RemoteException;
}
