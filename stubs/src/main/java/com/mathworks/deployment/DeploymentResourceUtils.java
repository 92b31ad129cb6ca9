package com.mathworks.deployment;

/** Stand-in for the host's deployment framework (DeploymentResourceUtils): the base of the compiler's resource class; no member is called. */
public class DeploymentResourceUtils {
}
