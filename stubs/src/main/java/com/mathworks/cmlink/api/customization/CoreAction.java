package com.mathworks.cmlink.api.customization;

import com.mathworks.cmlink.api.ConfigurationManagementException;

/* Stand-in for the host's source-control link library (not in any part): an action a source-control system adds to the program. */
public interface CoreAction {
    void execute() throws ConfigurationManagementException;
}
