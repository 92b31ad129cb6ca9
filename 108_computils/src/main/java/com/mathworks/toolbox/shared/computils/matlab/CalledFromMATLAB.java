package com.mathworks.toolbox.shared.computils.matlab;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>Indicates that a Java method is called from within MATLAB.</p>
 *
 * <p>Method return types should avoid typed collections (i.e. java.util.List&lt;T&gt;), since return values are
 * automatically converted from their Java type to their MATLAB type.</p>
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface CalledFromMATLAB {
}
