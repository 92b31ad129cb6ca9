package com.mathworks.toolbox.distcomp.mwlogin;

/**
* This interface is implemented by classes that wish to be notified
* when a MATLAB logout completes. A class implementing this
* interface will need to register itself with the MATLAB
* login controller class.
* 
* @see MatlabLoginController
*/
public interface MATLABLogoutListener
{
    /**
     * Called once the logout is complete.
     */
    void notifyLogoutComplete ();
}
