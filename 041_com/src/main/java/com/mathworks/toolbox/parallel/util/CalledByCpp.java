package com.mathworks.toolbox.parallel.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation to indicate that a native Java method is called from C++.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CalledByCpp { }
