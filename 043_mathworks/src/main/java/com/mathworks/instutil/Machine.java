package com.mathworks.instutil;

import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

/**
 * Host identity values plus registry access addressed by root name and key path.
 */
public interface Machine {
    String getHostName();
    
    String getIpAddress();
    
    String getEthernetAddress();
    
    String getDiskSerialNumber();
    
    MWAMachineAttribute[] getMachineAttributes();
    
    String getUName();
    
    boolean isHighContrast();
    
    String getRegKeyValue(String root, String key, String value);
    
    void setRegKeyValue(String root, String key, String name, String value);
    
    void createRegKey(String root, String key);
    
    int deleteRegKey(String root, String key);
    
    /**
     * Returns the string that will be used to determine which licenses may have
     * been locked (moved or removed) to this machine via the MWActivationClient.
     *
     * @return locking string
     */
    String getLockingString();
}
