package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

/**
 * Tracks execution status of a set of labs and determines whether they are all in
 * a coherent state.
 */
class RawMatlabStatusTracker {

    /**
     * Execution states that isOK allows. The Ctrl-C set adds 4 and 3 and is used only after
     * setPossiblyInterrupted.
     */
    private static final int[] sEXEC_STATES_NO_CTRLC = new int[] {0, 2};
    private static final int[] sEXEC_STATES_W_CTRLC = new int[] {0, 2, 4, 3};

    /**
     * One packed status per lab, at index lab index minus one.
     */
    private int[] fRawStatus;
    private boolean fIsCtrlCValidExecStatus;

    /**
     * Creates a RawMatlabStatusTracker.
     */
    public RawMatlabStatusTracker(int fNumLabs) {
        // All labs start at raw status 0, without the Ctrl-C allowance.
        fRawStatus = new int[fNumLabs];
        fIsCtrlCValidExecStatus = false;
    }

    /**
     * Clears the status of all labs, and flags them as uninterrupted.
     */
    public void clearAll() {
        for (int lab = 0; lab < fRawStatus.length; lab++) {
            fRawStatus[lab] = 0;
        }
        fIsCtrlCValidExecStatus = false;
    }

    public void setStatus(int rawStatus, ProcessInstance source) {
        // Lab indices are 1-based. An index of 0, or one above the lab count, throws
        // ArrayIndexOutOfBoundsException.
        fRawStatus[source.getLabIndex() - 1] = rawStatus;
    }

    /**
     * The allowance stays until clearAll.
     */
    public void setPossiblyInterrupted() {
        fIsCtrlCValidExecStatus = true;
    }

    /**
     * Checks the status of the labs to see if they are all in a coherent
     * system.
     * 
     * @return <code>false</code> if the system isn't coherent.
     */
    public boolean isOK() {
        // carve out remote exec statuses into separate arrays:
        int[] strippedRawStatus = new int[fRawStatus.length];
        for (int i = 0; i < fRawStatus.length; i++) {
            strippedRawStatus[i] = Matlab.getInputRequester(fRawStatus[i]);
        }
        // Each raw status is split into prompt, code block and execution fields, and all labs must
        // agree on each field in turn. Prompts must be all 0 or all 7. With zero labs, every check
        // passes and isOK returns true.
        boolean isReqForEvalInput = areAllStatusesEqualTo(strippedRawStatus, 0);
        boolean isReqForPathKeyb = areAllStatusesEqualTo(strippedRawStatus, 7);
        if (!(isReqForEvalInput || isReqForPathKeyb)) {
            return false;
        }

        for (int i = 0; i < fRawStatus.length; i++) {
            strippedRawStatus[i] = Matlab.getCodeBlockStatus(fRawStatus[i]);
        }

        boolean isNotInBlock = areAllStatusesEqualTo(strippedRawStatus, 0);
        boolean isInUnknownBlock = areAllStatusesEqualTo(strippedRawStatus, 1);
        boolean isInCmdLineBlock = areAllStatusesEqualTo(strippedRawStatus, 2);
        if (!(isNotInBlock || isInUnknownBlock || isInCmdLineBlock)) {
            return false;
        }

        // For example, all prompts 7 with all block statuses 2 fails, while all prompts 7 with all
        // block statuses 1 passes.
        if (isReqForPathKeyb != isInUnknownBlock) {
            return false; // prompt state 7 must coincide with code block state 1
        }

        for (int i = 0; i < fRawStatus.length; i++) {
            strippedRawStatus[i] = Matlab.getExecutionStatus(fRawStatus[i]);
        }
        int[] allowedExecStates;
        if (fIsCtrlCValidExecStatus) {
            // earlier ctrl-c may have interrupted a command:
            allowedExecStates = sEXEC_STATES_W_CTRLC;
        } else {
            // worker theoretically cannot get into another state:
            allowedExecStates = sEXEC_STATES_NO_CTRLC;
        }
        boolean isAllInNonTransientStated = areStatusesInSet(strippedRawStatus,
                allowedExecStates);
        // All labs at 1 is accepted whatever the Ctrl-C flag says.
        boolean isWaiting = areAllStatusesEqualTo(strippedRawStatus, 1);
        if (!(isWaiting || isAllInNonTransientStated)) {
            return false; // exec states are transient
        }
        return true;
    }

    @Override
    public String toString() {
        String s = "Execution statuses: ";
        for (int i = 0; i < fRawStatus.length; i++) {
            s += "  " + Matlab.getExecutionStatus(fRawStatus[i]);
        }
        s += "\nCode block statuses: ";
        for (int i = 0; i < fRawStatus.length; i++) {
            s += "  " + Matlab.getCodeBlockStatus(fRawStatus[i]);
        }
        s += "\nPrompts: ";
        for (int i = 0; i < fRawStatus.length; i++) {
            s += "  " + Matlab.getInputRequester(fRawStatus[i]);
        }
        return s;
    }

    /**
     * An empty status array returns true.
     */
    private static boolean areStatusesInSet(int[] rawStatus, int[] statusSet) {
        for (int i = 0; i < rawStatus.length; i++) {
            boolean found = false;
            for (int j = 0; j < statusSet.length; j++) {
                if (rawStatus[i] == statusSet[j]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean areAllStatusesEqualTo(int[] rawStatus, int status) {
        for (int i = 0; i < rawStatus.length; i++) {
            if (rawStatus[i] != status) {
                return false;
            }
        }
        return true;
    }
}
