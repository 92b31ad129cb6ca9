package com.mathworks.deployment.services;

/* Stand-in for the host's deployment services (not in any part): the base of a scripting service of a target whose
 * projects describe an app (the projects it holds, as its own base). */
public abstract class AbstractAuthoringDeploymentService extends AbstractDeploymentService {
}
