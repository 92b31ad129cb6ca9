/*
 * Stand-in for the host's sign-in framework (no registry serves it, and the sign-in service is not
 * rebuilt): the types the cluster's login token validation calls.
 */
package com.mathworks.widgets.login;

import java.awt.Component;

/** What asks for a sign-in: the component a dialog is shown over. */
public interface ValidationConsumer {
    Component getInvoker();
}
