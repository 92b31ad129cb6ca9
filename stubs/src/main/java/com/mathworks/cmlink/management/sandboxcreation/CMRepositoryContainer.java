package com.mathworks.cmlink.management.sandboxcreation;

import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

/* Stand-in for the host's source-control link library (not in any part): a repository kind as an item of a list, shown by its name. */
public class CMRepositoryContainer {

    private final InternalCMRepository fRepository;

    public CMRepositoryContainer(InternalCMRepository repository) {
        fRepository = repository;
    }

    public InternalCMRepository getCMRepository() {
        return fRepository;
    }

    @Override
    public String toString() {
        return fRepository.getShortSystemName();
    }
}
