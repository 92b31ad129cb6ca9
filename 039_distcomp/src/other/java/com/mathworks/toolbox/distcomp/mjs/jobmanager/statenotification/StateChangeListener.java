package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

public interface StateChangeListener {
    void update();
}
