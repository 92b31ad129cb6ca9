package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.view;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModel;

public interface AuthorizationView {

    /**
     * Both views return the model built by the latest showDialog call, and null before the first
     * call.
     */
    AuthorizationModel getModel();

    /**
     * Returns true if the dialog has been approved.
     */
    boolean isApproved();

    /**
     * Shows the dialog.
     * 
     * @param previousProblem previous problem, or null.
     */
    void showDialog(Throwable previousProblem);
}
