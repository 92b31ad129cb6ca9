package com.mathworks.toolbox.distcomp.cwo;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Serializable;

/**
 * Error handler for feval errors when using Connection Worker Option
 */
public class CJSFevalErrorHandler implements FevalErrorHandler, Serializable {
 
    public void handleError(String errMsg) {
        Log.LOGGER.log(DistcompLevel.ONE, errMsg);
    }
}
