package com.mathworks.deployment.services;

import java.util.UUID;

/* Stand-in for the host's deployment services (not in any part): a new random GUID. */
public class DefaultGuidManagement {

    public String generateGuid() {
        return UUID.randomUUID().toString();
    }
}
