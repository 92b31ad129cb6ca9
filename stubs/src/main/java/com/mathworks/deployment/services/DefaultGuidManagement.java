package com.mathworks.deployment.services;

import java.util.UUID;

/* Stand-in for the host's deployment services (not in any part): a new random GUID, kept in the project. */
public class DefaultGuidManagement implements GuidManagement {

    public String generateGuid() {
        return UUID.randomUUID().toString();
    }

    /** The project's GUID (param.guid), made and kept in the project the first time. */
    public String generateOrGetGuid(com.mathworks.project.api.WritableConfiguration configuration) {
        String guid = configuration.getParamAsString("param.guid");
        if (guid == null || guid.isEmpty()) {
            guid = generateGuid();
            configuration.setParamAsString("param.guid", guid);
        }
        return guid;
    }
}
