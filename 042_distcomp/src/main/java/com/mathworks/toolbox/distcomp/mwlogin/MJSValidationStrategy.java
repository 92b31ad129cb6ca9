/*
 * Gives the login workflow this client's settings and lets a caller block until the workflow
 * finishes. workFlowComplete stores the WorkFlowReturn and sets a signaling flag, awaitComplete
 * waits on that flag, and getWorkFlowReturn hands back the stored result.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.mde.login.AbstractMatlabValidationStrategy;
import com.mathworks.toolbox.distcomp.util.concurrent.SignalingAtomicBoolean;
import com.mathworks.widgets.login.ValidationCriteria;
import com.mathworks.widgets.login.WorkFlowReturn;

public class MJSValidationStrategy extends AbstractMatlabValidationStrategy implements BlockableValidationStrategy {
    private SignalingAtomicBoolean fComplete = new SignalingAtomicBoolean(false);
    private WorkFlowReturn fWorkFlowReturn;
    private boolean fForceAuth = false;
    
    public MJSValidationStrategy(final boolean forceAuth) {
        fForceAuth = forceAuth;
    }
    
    @Override
    public void awaitComplete() throws InterruptedException {
        fComplete.awaitTrue();
    }

    @Override
    public WorkFlowReturn getWorkFlowReturn() {
        return fWorkFlowReturn;
    }

    public boolean forceNewAuthentication() {
        return fForceAuth;
    }

    public void workFlowComplete(WorkFlowReturn workFlowReturn) {
        // The return is stored before the flag is set, so getWorkFlowReturn has a value once
        // awaitComplete returns.
        fWorkFlowReturn = workFlowReturn;
        fComplete.set(true);
    }

    public String getClientString() {
        return "MDPCT";
    }

    public String getValidationCriteria() {
        return ValidationCriteria.NINETY_DAY.getLabel();
    }
}
