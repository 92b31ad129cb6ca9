/*
 * Declares one accessor that returns the enclosing difference of type S.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter;

public interface HasParent<S> {

    S getParent();
}
