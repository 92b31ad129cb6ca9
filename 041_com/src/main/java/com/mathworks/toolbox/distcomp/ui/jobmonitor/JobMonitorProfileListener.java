/*
 * Callbacks that report, by profile name, changed job data or error state.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

interface JobMonitorProfileListener {

    void handleProfileDataChanged(String profileName);

    void handleProfileErrorChanged(String profileName);
}
