/*
 * Stand-in for the host's sign-in framework (no registry serves it, and the sign-in service is not
 * rebuilt): the types the cluster's login token validation calls.
 */
package com.mathworks.widgets.login;

/** What a sign-in work flow asks of its client, and how it hands the result back. */
public interface ValidationStrategy {
    ValidationConsumer getValidationConsumer();

    LoginPersistenceStrategy getLoginPersistenceStrategy();

    void workFlowComplete(WorkFlowReturn workFlowReturn);

    String getClientString();

    String getValidationCriteria();

    boolean forceNewAuthentication();
}
