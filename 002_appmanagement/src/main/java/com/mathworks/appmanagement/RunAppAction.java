package com.mathworks.appmanagement;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.io.IOException;

/** The action of an app's tool in the gallery: runs the app. */
class RunAppAction extends MJAbstractAction {
    private final AppManagementApi fAppManagementApi;
    private final AppMetadata fAppMetadata;

    RunAppAction(final AppManagementApi appManagementApi, final AppMetadata appMetadata) {
        super(appMetadata.getName(), appMetadata.getIcon());
        fAppManagementApi = appManagementApi;
        fAppMetadata = appMetadata;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            fAppManagementApi.runApp(fAppMetadata);
        } catch (IOException ex) {
            Log.logException(ex);
        }
    }
}
