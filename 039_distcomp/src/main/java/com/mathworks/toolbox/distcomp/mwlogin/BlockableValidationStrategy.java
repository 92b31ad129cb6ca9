/*
 * Extends ValidationStrategy so a caller can block until the login work flow finishes and then
 * read its outcome.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.widgets.login.ValidationStrategy;
import com.mathworks.widgets.login.WorkFlowReturn;

public interface BlockableValidationStrategy extends ValidationStrategy {
    void awaitComplete() throws InterruptedException;
    WorkFlowReturn getWorkFlowReturn();
}
