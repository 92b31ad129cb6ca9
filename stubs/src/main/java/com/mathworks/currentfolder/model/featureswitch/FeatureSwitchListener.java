package com.mathworks.currentfolder.model.featureswitch;

/*
 * Stand-in for the host's feature switch listener of the web Current Folder (in no part). Called
 * members only.
 */
public interface FeatureSwitchListener {
    void handle(boolean isSwitchOn);
}
