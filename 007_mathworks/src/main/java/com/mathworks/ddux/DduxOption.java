package com.mathworks.ddux;

/**
 * DduxOption is used to specify overriding options when logging a DDUX event.
 * One of the options available is the ability to verify the parameters of a
 * DDUX call without actually logging it.
 */
public class DduxOption {
    
    /**
     * Defaults to false; true requests parameter checks without logging.
     */
    private boolean verifyParametersOnly;
    
    public void setVerifyParametersOnly(boolean vpo) {
	verifyParametersOnly = vpo;
    }
    public boolean getVerifyParametersOnly() {
	return verifyParametersOnly;
    }
}
