/*
 * Supplies machine attributes, the array type that ValidationService operations take.
 */
package com.mathworks.mlwebservices;

import com.mathworks.internal.activationws.client.MWAMachineAttribute;

public interface MachineAttributeProvider
{
    public MWAMachineAttribute[] getMachineAttributes();
}
