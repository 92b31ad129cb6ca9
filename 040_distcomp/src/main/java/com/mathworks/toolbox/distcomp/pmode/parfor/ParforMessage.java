package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;

/**
 * Interface implemented by messages used for communicating a parfor's results.
 * To correctly demultiplex the messages to the correct ParforController, the data in this
 * message must somehow identify its ParforController.
 */
public interface ParforMessage extends Message, Disposable {
    /**
     * @return A unique identifier for the ParforController of the parfor this message corresponds to.
     */
    long getParforID();
}
