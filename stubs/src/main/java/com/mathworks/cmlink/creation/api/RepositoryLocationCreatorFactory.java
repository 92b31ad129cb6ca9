package com.mathworks.cmlink.creation.api;

import com.mathworks.cmlink.api.ApplicationInteractor;

/*
 * Stand-in for the host's source-control link library (not in any part): a source-control system's
 * repository creators, for the system whose short name it gives.
 */
public interface RepositoryLocationCreatorFactory {

    String getShortSystemName();

    RepositoryLocationCreator produce(ApplicationInteractor applicationInteractor);
}
