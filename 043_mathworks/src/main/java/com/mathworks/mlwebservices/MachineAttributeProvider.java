package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

/**
 * Gives the identifiers of this machine that activation and validation calls send.
 */
public interface MachineAttributeProvider {

    MWAMachineAttribute[] getMachineAttributes();
}
