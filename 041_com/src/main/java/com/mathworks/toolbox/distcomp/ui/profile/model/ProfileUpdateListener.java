/*
 * Callbacks that mark when a profile update begins and when it ends.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

public interface ProfileUpdateListener {
    void handleProfileUpdateStarted();
    void handleProfileUpdateCompleted();
}
