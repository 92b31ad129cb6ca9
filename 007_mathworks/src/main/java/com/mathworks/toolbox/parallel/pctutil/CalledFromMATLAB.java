/*
 * Memberless marker annotation kept only in source code, so it is absent at run time and cannot be
 * found by reflection.
 */
package com.mathworks.toolbox.parallel.pctutil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CalledFromMATLAB {
}
