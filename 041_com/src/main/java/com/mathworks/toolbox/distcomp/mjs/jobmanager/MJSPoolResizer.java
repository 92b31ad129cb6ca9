package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.PoolResizer;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;

/**
 * {@link PoolResizer} subclass that can respond to getUnsupportedCancelMessage(),
 * supplying a CancelMessage for requirements it does not support.
 */
public interface MJSPoolResizer extends PoolResizer {
    /**
     * Return cancel message that can be used to mark all unsupported tasks as cancelled.
     * @param unsupportedRequirements the Requirements you want to cancel.
     * @return a CancelMessage for the unsupported requirements.
     */
    CancelMessage getUnsupportedCancelMessage(Requirements unsupportedRequirements);
}
