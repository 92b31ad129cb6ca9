/*
 * Keeps a MATLAB reference taken at construction and has callbacks for path and current-directory
 * changes that take a modification type and data. The output group field is never assigned here,
 * and the session argument is not stored.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

/**
 * <p>Receives path and current directory change notifications; both handlers are currently
 * empty.</p>
 */
class RemoteStateController {

    @SuppressWarnings("unused")
    private OutputGroup fOutputGroup;
    @SuppressWarnings("unused")
    private MatlabMCR fMCR;

    /**
     * RemoteStateController
     * 
     * @param outputGroup
     */
    public RemoteStateController(SessionService sessionService, OutputGroup outputGroup) {
        fMCR = MatlabRefStore.getMatlabRef();
    }

    /**
     * Returns at once; the arguments are ignored.
     */
    void onPathChange(int modType, Object modData) {
    }

    void onCwdChange(int modType, Object modData) {
    }

}
