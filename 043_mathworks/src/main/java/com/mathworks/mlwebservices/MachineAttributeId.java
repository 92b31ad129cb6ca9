package com.mathworks.mlwebservices;

/**
 * The kinds of machine identifier that a machine attribute carries, with the number sent for each.
 */
public enum MachineAttributeId {
    DISK_SERIAL_NUMBER(1),
    MAC_ADDRESS(2),
    IP_ADDRESS(3),
    SUN_32_BIT_HOSTID(4);

    private final int value;

    MachineAttributeId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
