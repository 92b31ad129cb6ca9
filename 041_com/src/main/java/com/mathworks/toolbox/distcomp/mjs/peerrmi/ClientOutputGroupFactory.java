package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;

/**
 * Makes the output group that sends a peer RMI invocation to the peer instance that exported the
 * object.
 */
public interface ClientOutputGroupFactory {
    OutputGroup createOutputGroup(Instance clientInstance) throws ClientOutputGroupCreationException;
}
