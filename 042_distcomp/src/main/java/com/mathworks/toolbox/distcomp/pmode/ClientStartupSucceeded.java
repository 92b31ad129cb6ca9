package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.util.PlatformInfo;

/**
 * Class to signal to PMachine that startup has succeeded on the client.
 */
class ClientStartupSucceeded implements StartupSucceeded {

    private boolean fIs64Bit;

    /** Create a new ClientStartupSucceeded */
    public ClientStartupSucceeded() {
        // Read once when constructed. supports64Bit returns this stored value and does not query
        // again.
        fIs64Bit = PlatformInfo.is64Bit();
    }
   
    /** 
     * Return true if the client supports 64 bit.
     */
    @Override
    public boolean supports64Bit() {
        return fIs64Bit;
    }
        
    
}
