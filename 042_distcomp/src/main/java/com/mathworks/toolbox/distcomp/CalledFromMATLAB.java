package com.mathworks.toolbox.distcomp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @annotation CalledFromMATLAB documents that the method would be called from
 *             MATLAB. Therefore it cannot be removed without considering MATLAB
 *             code as well.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CalledFromMATLAB {

}
