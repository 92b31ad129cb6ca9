package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.util.PlatformInfo;

/**
 * LabStartupSucceeded is the lab's StartupSucceeded bean.  The only interesting
 * facet of this startup process is whether the lab is 32- or 64-bit.
 */
class LabStartupSucceeded implements StartupSucceeded {

    private boolean fIs64Bit;
    
    public LabStartupSucceeded() {
        // Read once here, so supports64Bit always returns the value seen when this bean was built.
        fIs64Bit = PlatformInfo.is64Bit();
    }

    @Override
    public boolean supports64Bit() {
        return fIs64Bit;
    }
}
