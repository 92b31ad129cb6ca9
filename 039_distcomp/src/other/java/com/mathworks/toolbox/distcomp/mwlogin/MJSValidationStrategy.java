/*
 * Login work-flow strategy that lets a thread wait for the flow's result. The work flow calls
 * workFlowComplete with its result, which stores the result and raises a signalling flag;
 * awaitComplete blocks on that flag, and getWorkFlowReturn then reads the stored result.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.login.ValidationCriteria;
import com.mathworks.login.WorkFlowReturn;
import com.mathworks.mde.login.AbstractMatlabValidationStrategy;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

public class MJSValidationStrategy extends AbstractMatlabValidationStrategy
    implements BlockableValidationStrategy
{

    /**
     * Starts false; once set true in workFlowComplete it stays true, so later waits return at
     * once.
     */
    private SignalingAtomicBoolean fComplete = new SignalingAtomicBoolean(false);
    private WorkFlowReturn fWorkFlowReturn;

    private boolean fForceAuth = false;

    public MJSValidationStrategy(final boolean isForced) {
        fForceAuth = isForced;
    }

    @Override
    public void awaitComplete() throws InterruptedException {
        fComplete.awaitTrue();
    }
    
    @Override
    public WorkFlowReturn getWorkFlowReturn() {
        return fWorkFlowReturn;
    }

    /**
     * Reports the isForced value given to the constructor, so a forced instance asks the work flow
     * for a fresh login.
     */
    public boolean forceNewAuthentication() {
        return fForceAuth;
    }

    public void workFlowComplete(final WorkFlowReturn workFlowReturn) {
        // The result is stored before the flag is raised, so a thread woken by awaitComplete reads
        // this result.
        fWorkFlowReturn = workFlowReturn;
        fComplete.set(true);
    }

    @Override
    public String getClientString() {
        return "MDPCT";
    }

    @Override
    public String getValidationCriteria() {
        // Asks for the validation criteria labelled NINETY_DAY.
        return ValidationCriteria.NINETY_DAY.getLabel();
    }

 }
