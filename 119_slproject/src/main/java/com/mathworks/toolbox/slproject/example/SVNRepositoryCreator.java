/*
 * Creates a Subversion repository in a given folder and reports "svn" as its system name. Each
 * createRepository call builds a new canceller, SVNKit adapter factory and repository, so nothing
 * is kept between calls.
 */
package com.mathworks.toolbox.slproject.example;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.SVNCoreRepository;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitAdapterFactory;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitCanceller;

import java.io.File;

public class SVNRepositoryCreator {
    public String createRepository(File folder) throws ConfigurationManagementException {
        SVNCoreRepository svnCoreRepository = provideSVNCoreRepository();
        return svnCoreRepository.createRepository(folder);
    }

    private static SVNCoreRepository provideSVNCoreRepository() {
        SVNKitCanceller svnCanceller = new SVNKitCanceller();
        SVNKitAdapterFactory svnKitAdapterFactory = new SVNKitAdapterFactory(svnCanceller);
        // The cast throws ClassCastException if the factory returns any other repository type.
        return (SVNCoreRepository) svnKitAdapterFactory.getRepository();
    }

    public String getSystemName() {
        return "svn";
    }
}
