package com.mathworks.cmlink.creation.api;

import com.mathworks.cmlink.api.ConfigurationManagementException;

/* Stand-in for the host's source-control link library (not in any part): makes a new, empty repository. */
public interface RepositoryLocationCreator {

    String getDescription();

    RepositoryLocation create() throws ConfigurationManagementException;
}
