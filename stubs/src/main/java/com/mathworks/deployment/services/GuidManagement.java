package com.mathworks.deployment.services;

/* Stand-in for the host's deployment services (not in any part): what keeps a project's GUID. */
public interface GuidManagement {
    String generateOrGetGuid(com.mathworks.project.api.WritableConfiguration configuration);
}
