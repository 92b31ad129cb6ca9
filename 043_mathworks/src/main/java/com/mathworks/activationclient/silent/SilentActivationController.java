/*
 * Declares one activation entry point whose failures are reported through the exception handler
 * interface it extends.
 */
package com.mathworks.activationclient.silent;

import com.mathworks.instutil.InstUtilExceptionHandler;

public interface SilentActivationController extends InstUtilExceptionHandler {
    
    public boolean activate();
    
}
