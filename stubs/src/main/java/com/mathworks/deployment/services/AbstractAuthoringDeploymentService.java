package com.mathworks.deployment.services;

/* Stand-in for the host's deployment services (not in any part): the base of a scripting service of a target whose
 * projects describe an app (the projects it holds, as its own base). */
public abstract class AbstractAuthoringDeploymentService extends AbstractDeploymentService {
    /** Makes the project of the key build the subtarget (its kind of output, {@code param.target.type}). */
    protected void setTarget(String key, String subtarget) throws com.mathworks.project.api.InvalidProjectException {
        getConfiguration(key).setParamAsString("param.target.type", subtarget);
    }
}
