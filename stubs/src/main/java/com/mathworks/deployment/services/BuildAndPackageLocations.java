package com.mathworks.deployment.services;

import com.mathworks.project.impl.model.Configuration;

/* Stand-in for the host's deployment services (not in any part): where a project's build and package go. */
public interface BuildAndPackageLocations {
    void setIntermediateDirectory(Configuration configuration, String directory);

    String getIntermediateDirectory(Configuration configuration);

    void setOutputDirectory(Configuration configuration, String directory);

    String getOutputDirectory(Configuration configuration);

    void setFilesOnlyDirectory(Configuration configuration, String directory);

    String getFilesOnlyDirectory(Configuration configuration);

    void setAdditionalMCCParameters(Configuration configuration, String parameters);

    String getAdditionalMCCParameters(Configuration configuration);

    void setLogLocation(Configuration configuration, String directory);

    String getLogLocation(Configuration configuration);

    void restoreDefaultSettingsFolders(Configuration configuration);
}
