package com.mathworks.cmlink.creation.api;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.util.Collection;

/* Stand-in for the host's source-control link library (not in any part): makes a new, empty repository
   from the information it was given (the inputs it lists as required). */
public interface RepositoryLocationCreator {

    String getDescription();

    RepositoryLocation create() throws ConfigurationManagementException;

    Collection<InputData> listRequiredInputs();

    <T> T getInformation(InputData<T> inputData);

    <T> void setInformation(InputData<T> inputData, T value);
}
