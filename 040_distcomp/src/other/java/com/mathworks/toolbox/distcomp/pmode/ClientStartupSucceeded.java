package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.util.PlatformInfo;

/**
 * An implementation of a {@link StartupSucceeded}, that is sent from the
 * client.
 * <p/>
 * This class is thread safe.
 *
 */
class ClientStartupSucceeded implements StartupSucceeded {

    private static final long serialVersionUID = 483711060780630213L;
    private boolean fIs64Bit;

    public ClientStartupSucceeded() {
        // The value is taken where the object is constructed, on the sending client, and is
        // carried in the serialized form.
        fIs64Bit = PlatformInfo.is64Bit();
    }

    @Override
    public boolean supports64Bit() {
        return fIs64Bit;
    }

    @Override
    public String toString() {
        return "ClientStartupSucceeded";
    }
}
