package com.mathworks.deployment.services;

import com.mathworks.project.impl.model.Configuration;

/* Stand-in for the host's deployment services (not in any part): a project's name. */
public interface GeneralProjectInformation {
    void setAppName(Configuration configuration, String name);

    String getAppName(Configuration configuration);
}
