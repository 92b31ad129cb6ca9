/*
 * Stand-in for the host comparison tool's mark of a class it saves
 * (com.mathworks.comparisons.serialization.annotations.Serializable).
 */
package com.mathworks.comparisons.serialization.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Serializable {
}
